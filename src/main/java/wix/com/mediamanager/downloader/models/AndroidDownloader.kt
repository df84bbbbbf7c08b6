/*
 * Starts downloads through the system DownloadManager into a timestamped file under the public
 * DCIM folder, and reports progress and completion to callbacks keyed by download id. download
 * records the expected local path and both callbacks, then starts an IO coroutine that queries the
 * manager's row again and again and passes a percentage to the progress callback. A broadcast
 * receiver for finished downloads runs the completion callback and then drops the callbacks and
 * the polling job. The shared maps are the only record of a download, so isCompleted and
 * getLocalPathForDownloadId answer only for ids this instance started and has not cancelled or
 * cleared.
 */
package wix.com.mediamanager.downloader.models

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import wix.com.mediamanager.commons.log

class AndroidDownloader(
    context: Context
) : BaseWixDownloader {

    /**
     * Obtained once from the constructor's context; every enqueue, query and remove goes through
     * this instance.
     */
    private val downloadManager: DownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Non-null only between registerDownloadManagerReceiver and unregisterReceiver, so repeated
     * register calls never create a second receiver.
     */
    private var wixDownloadManagerReceiver: WixDownloadManagerReceiver? = null

    /**
     * Completion callbacks that have not fired yet; isCompleted treats an id missing from this map
     * as finished.
     */
    private val completedCallbacks = mutableMapOf<Long, (Long) -> Unit>()
    private val progressCallbacks = mutableMapOf<Long, (downloadId: Long, progress: Float) -> Unit>()
    /**
     * Polling coroutines per id, kept so they can be cancelled when the download finishes or is
     * cancelled.
     */
    private val progressJobs = mutableMapOf<Long, Job>()
    /**
     * Absolute path where DownloadManager was told to write each file; it stays after completion
     * so callers can still look it up.
     */
    private val downloadIdToLocalPath = mutableMapOf<Long, String>()

    private fun createDownloadManagerReceiver(): WixDownloadManagerReceiver {
        // For the id handed to this lambda, the completion callback runs at most once, because the
        // entries are removed right after it runs.
        return WixDownloadManagerReceiver(
            downloadManager
        ) { downloadId ->
            if (completedCallbacks.containsKey(downloadId)) {
                completedCallbacks[downloadId]!!.invoke(downloadId)
            }
            // Clearing progressCallbacks also ends the polling loop's condition, apart from
            // cancelling its job.
            removeCallbacksAndStopProgressJob(downloadId)
        }
    }

    fun registerDownloadManagerReceiver(context: Context?) {
        if (this.wixDownloadManagerReceiver == null) {
            this.wixDownloadManagerReceiver = createDownloadManagerReceiver()
            context?.registerReceiver(
                this.wixDownloadManagerReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    fun unregisterReceiver(context: Context?) {
        this.wixDownloadManagerReceiver?.let {
            context?.unregisterReceiver(it)
            this.wixDownloadManagerReceiver = null
        }
    }

    override fun cancelDownloadById(downloadId: Long): Boolean {
        removeCallbacksAndStopProgressJob(downloadId)
        downloadIdToLocalPath.remove(downloadId)
        // DownloadManager.remove returns how many downloads it removed, so only a count of exactly
        // one counts as success.
        return downloadManager.remove(downloadId) == 1
    }

    override fun isCompleted(downloadId: Long): Boolean {
        // Returns true only when the path is known, the completion callback has already fired and
        // been removed, and the file exists on disk.
        downloadIdToLocalPath[downloadId]?.let { completedDownloadFilePath ->
            return !completedCallbacks.containsKey(downloadId) &&
                    File(completedDownloadFilePath).exists()
        }
        return false
    }

    override fun download(
        url: String,
        ext: String,
        downloadProgressCallback: (
            downloadId: Long,
            progress: Float
        ) -> Unit,
        completionCallback: (downloadId: Long) -> Unit
    ): Long {
        val request = DownloadManager.Request(Uri.parse(url))
        // For example, with ext "jpg" and a current time of 1000 ms the name becomes "Wix Media
        // Downloads/WixMediafile_1000.jpg"; the timestamp keeps names distinct between calls.
        val folderRelativePath = "Wix Media Downloads/WixMediafile_${System.currentTimeMillis()}.$ext"
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, folderRelativePath)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        val downloadId = downloadManager.enqueue(request)
        // Rebuilds the same DCIM-relative location as the request, so the stored path matches
        // where the manager writes.
        val completeDownloadFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            folderRelativePath
        )
        downloadIdToLocalPath[downloadId] = completeDownloadFile.absolutePath
        // The callbacks are stored before polling starts because the loop exits at once when no
        // progress callback is present for the id.
        completedCallbacks[downloadId] = completionCallback
        progressCallbacks[downloadId] = downloadProgressCallback
        prepareProgress(downloadId)
        return downloadId
    }

    override fun getLocalPathForDownloadId(downloadId: Long): String? {
        return downloadIdToLocalPath[downloadId]
    }

    override fun clear() {
        super.clear()
        completedCallbacks.clear()
        progressCallbacks.clear()
        downloadIdToLocalPath.clear()
        // Jobs are dropped without being cancelled, but their loops stop because progressCallbacks
        // was emptied above.
        progressJobs.clear()
    }

    private fun prepareProgress(downloadId: Long) {
        val progressJob = GlobalScope.launch(Dispatchers.IO) {
            var shouldGetStatus = true
            // Runs until the progress callback for the id is removed, by completion, cancel or
            // clear, or until the job is cancelled; a missing row only skips that pass.
            while (shouldGetStatus && progressCallbacks.containsKey(downloadId)) {
                val cursor = getCursorFroDownloadId(downloadId)
                try {
                    if (null != cursor && cursor.moveToFirst()) {
                        shouldGetStatus = checkAndUpdateDownloadStatus(cursor)
                        publishProgress(shouldGetStatus, downloadId, cursor)
                    }
                } finally {
                    // Each pass opens a new cursor, and it is closed here even if reading a column
                    // throws.
                    cursor?.close()
                }
            }
        }
        progressJobs[downloadId] = progressJob
    }

    private fun checkAndUpdateDownloadStatus(cursor: Cursor): Boolean {
        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        // The status does not end the polling; removing the callbacks does
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
        }
        // Returns true for every status, so only removing the callbacks ends polling.
        return true
    }

    private fun getCursorFroDownloadId(downloadId: Long): Cursor? {
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        return downloadManager.query(query)
    }

    private fun publishProgress(
        shouldGetStatus: Boolean,
        downloadId: Long,
        cursor: Cursor
    ) {
        // Checked again because the callbacks may be removed between the loop check and this call.
        if (shouldGetStatus && progressCallbacks.containsKey(downloadId)) {
            val downloaded =
                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    .toFloat()
            var bytesTotal =
                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    .toFloat()
            // To avoid dividing by 0
            if (bytesTotal < 1) {
                // When the total is unknown or zero the divisor becomes 1; for example, 512 of
                // 2048 bytes reports 25.0, while 512 bytes of an unknown total reports 51200.0.
                bytesTotal = 1F
            }
            progressCallbacks[downloadId]?.invoke(
                downloadId,
                downloaded / bytesTotal * 100
            )
            log("Downlading downloadID:$downloadId ,downloaded:$downloaded ,bytes total:$bytesTotal", tag = "AndroidWixDownloader")
        }
    }

    private fun removeCallbacksAndStopProgressJob(downloadId: Long) {
        completedCallbacks.remove(downloadId)
        progressCallbacks.remove(downloadId)
        // Cancels the polling coroutine if one was stored; removing ids that are not present does
        // nothing.
        progressJobs.remove(downloadId)?.cancel()
    }
}
