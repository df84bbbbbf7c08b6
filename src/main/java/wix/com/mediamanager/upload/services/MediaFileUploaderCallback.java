/*
 * Callbacks reporting upload queue events: a new upload starting, starting with failed uploads, a
 * failed task, progress percent, and an empty queue.
 */
package wix.com.mediamanager.upload.services;

import wix.com.mediamanager.upload.models.WixMediaUploadTask;

public interface MediaFileUploaderCallback {

    void onNewUploadStarted();

    void onStartWithFailedUploads();

    void onFileUploadFailed(WixMediaUploadTask failedTask);

    void onUploadingProgress(int progressPercent);

    void onUploadQueueIsEmpty();
}
