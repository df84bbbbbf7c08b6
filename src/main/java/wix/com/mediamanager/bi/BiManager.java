/*
 * Contract for sending analytics events from the media manager flows: camera, adding media, device
 * albums, previews, photo editing, uploads, migration status and media display errors.
 * Implementations decide how each event is sent; callers only choose which send method to call and
 * fill its arguments, with media kinds given as MediaItemType and upload batches described by
 * BatchMetaData.
 */
package wix.com.mediamanager.bi;

import java.util.List;
import java.util.Map;

import wix.com.mediamanager.mediaitem.models.BatchMetaData;
import wix.com.mediamanager.mediaitem.models.MediaItemType;

public interface BiManager
{
	void sendErrorPageLoaded(String url);

	void sendCameraScreenOpened();

	void sendCameraShootButtonClick(boolean isCamera);

	void sendCameraTakenFileChooseClick(boolean isCamera);

	void sendCameraFilePreviewScreenOpened();

	void sendAddMediaButtonClicked();

	void sendAddMediaActionCamera();

	void sendAddMediaActionDevice();

	void sendDeviceAlbumsScreenOpened();

	void sendDeviceAlbumClickOpened(String path);

	void sendAlbumScreenOpened(String path);

	void sendAlbumScreenItemClick(String path, MediaItemType type);

	void sendAlbumScreenNextClick(String path, int count, MediaItemType type);

	void sendSelectedMediaPreviewScreenOpened(String albumContentPath);

	void sendSelectedMediaPreviewEditClick();

	void sendSelectedMediaPreviewUploadClick(String path, int count, MediaItemType type);

	void sendEditPhotoScreenOpened(String albumContentPath);

	void sendEditPhotoScreenFinished(boolean isSaved);

	void sendMediaUploadStarted();

	void sendMediaUploadFinished();

	void sendFileChosen();

	void sendSelectVideoQualityClicked();

	void sendSelectVideoQualityTipClicked();

	void sendMediaManagerOpen();

	/**
	 * The only member that returns a value; every other member is a void send call.
	 */
	Map<String, Object> props();

	void sendMigrationStatus(String status, boolean live);

	void sendEditClicked();

	void sendSaveClicked(String path);

	void sendShareClicked(String path);

	void sendUploadClicked(String location, int count, long[] sizes, List<String> fileTypes, List<String> mediaId);

	/**
	 * Takes the same parameter list as sendUploadingFinished; limitInGB is a boxed Integer, so
	 * callers may pass null.
	 */
	void sendUploadingStarted(String albumName, MediaItemType type, long size,
			BatchMetaData metaData, Integer limitInGB);

	void sendUploadingFinished(String albumName, MediaItemType type, long size,
			BatchMetaData metaData, Integer limitInGB);

	void sendUploadMediaSuccess(String metaInfo, String albumName, int visibleAlbumsSize, int visibleMediasSize,
			String mediaId, int inProgress, String mediaName, int mediaSize, int mediaType, boolean orderInVisibleAlbums);

	/**
	 * Unlike sendUploadMediaSuccess, this takes queue size and pixel and megabyte sizes instead of
	 * album name, visible counts and media type.
	 */
	void sendUploadMediaFailed(String metaInfo, int currentQueueSize, int sizeInPx, int sizeInMB,
			String mediaId, int inProgress, String mediaName, int mediaSize, boolean orderInVisibleAlbums);

	void sendMediaDisplayError(MediaItemType mediaType, String mediaItemId, String address, String cause);
}
