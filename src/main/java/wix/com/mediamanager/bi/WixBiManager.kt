/*
 * Implements BiManager by building a key-value map for each analytics event and passing it to a
 * JavaScript event emitter. Each map goes out under one of two event names, "SendBIEvent" or
 * "SendBIEvent26Src". The emitter can be replaced or cleared at any time, and while it is null
 * every event is dropped without an error. The session id is read from the provider each time a
 * map is built. Several methods check their source argument and throw before anything is sent. The
 * two upload-step events share one builder, which adds a video quality label for every item that
 * is not an image.
 */
package wix.com.mediamanager.bi

import com.newrelic.agent.android.instrumentation.Instrumented
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.mediaitem.models.BatchMetaData
import wix.com.mediamanager.mediaitem.models.ImageMediaItemType
import wix.com.mediamanager.mediaitem.models.MediaItemType
import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.react_module.WixStrings

@Instrumented
class WixBiManager internal constructor(
    private var jsEventEmitter: MediaManagerEventEmitter?,
    private val sessionIdProvider: SessionIdProvider
) : BiManager
{
    // Supplied by the creator of this manager, and queried again for every event that includes a
    // session id.
    interface SessionIdProvider {
        fun providerSessionId(): String
    }

    // There is no caching here, so a new value from the provider shows up in the very next event.
    private val sessionId: String
        get() = sessionIdProvider.providerSessionId()

    // Passing null here has the same effect as release: later sends are skipped until a non-null
    // emitter is set again.
    fun setJsEmitter(jsEventEmitter: MediaManagerEventEmitter?) {
        this.jsEventEmitter = jsEventEmitter
    }

    fun sendBi(biEventMap: Map<String, Any>) {
        // The ?. call skips the send when no emitter is attached, so the event is lost and not
        // queued.
        jsEventEmitter?.sendEvent("SendBIEvent", biEventMap)
    }

    // Most screen and flow events in the later sections go through this second event name.
    private fun sendBi26src(biEventMap: Map<String, Any>) {
        jsEventEmitter?.sendEvent("SendBIEvent26Src", biEventMap)
    }

    // Drops the reference to the emitter, so later events are discarded until setJsEmitter
    // supplies a new one.
    fun release() {
        jsEventEmitter = null
    }

    // The only property exposed is the session id, taken fresh from the provider.
    override fun props(): Map<String, Any> {
        return mapOf("sessionId" to sessionId)
    }

    override fun sendMigrationStatus(businessId: String, status: Boolean) {
        val bi = mapOf(
                "evid" to 709,
                "msid" to businessId,
                "status" to status)
        // Events on the plain SendBIEvent channel carry sessionId only where they list it, as the
        // two video-quality events below do.
        sendBi(bi)
    }

    override fun sendAddMediaButtonClicked() {
        val bi = mapOf(
                "evid" to 38,
                "origin" to "new")
        sendBi(bi)
    }

    override fun sendMediaUploadStarted() {

    }

    override fun sendAddMediaActionCamera() {
        val bi = mapOf(
                "evid" to 632,
                "value" to "camera")
        sendBi(bi)
    }

    override fun sendAddMediaActionDevice() {
        val bi = mapOf(
                "evid" to 632,
                "value" to "phone")
        sendBi(bi)
    }

    override fun sendShareClicked(ext: String) {
        val bi = mapOf(
                "evid" to 634,
                "fileType" to ext)
        sendBi(bi)
    }

    override fun sendSaveClicked(ext: String) {
        val bi = mapOf(
                "evid" to 635,
                "fileType" to ext)
        sendBi(bi)
    }

    override fun sendMediaUploadFinished() {

    }

    override fun sendFileChosen() {

    }

    // The size array and both lists are turned into JSON strings, so every value in the map stays
    // a scalar; for example, fileSize [100, 200] is sent as the string "[100,200]".
    override fun sendUploadClicked(businessId: String, photosCount: Int, fileSize: LongArray, type: List<String>, ids: List<String>) {
        val bi = mapOf(
                "evid" to 23,
                "msid" to businessId,
                "photosCount" to photosCount,
                "image_size" to WixGsonParser.gson.toJson(fileSize),
                "type" to WixGsonParser.gson.toJson(type),
                "origin" to "new",
                "uploadId" to WixGsonParser.gson.toJson(ids))
        sendBi(bi)
    }

    override fun sendSelectVideoQualityTipClicked() {
        val bi = mapOf(
                "evid" to 4,
                "src" to "26:g6",
                "sessionId" to sessionId)
        sendBi(bi)
    }

    override fun sendSelectVideoQualityClicked() {
        val bi = mapOf(
                "evid" to 5,
                "src" to "26:g6",
                "sessionId" to sessionId)
        sendBi(bi)
    }

    override fun sendEditClicked() {
        val bi = mapOf("evid" to 70)
        sendBi(bi)
    }

    override fun sendUploadMediaSuccess(businessId: String, photoId: String, processTime: Int, size: Int, type: String, uploadTime: Int, uploadId: String, width: Int, height: Int, isSecure: Boolean) {
        val bi = mapOf(
                "evid" to 227,
                "msid" to businessId,
                "photoId" to uploadId,
                "processTime" to processTime,
                "size" to size,
                "type" to type,
                "origin" to "new",
                "upload_time" to uploadTime,
                "uploadId" to uploadId,
                "width" to width,
                "height" to height,
                "isSecure" to if (isSecure) 1 else 0)
        sendBi(bi)
    }

    override fun sendUploadMediaFailed(errorReason: String, height: Int, processTime: Int, size: Int, type: String, uploadTime: Int, uploadId: String, width: Int, isSecure: Boolean) {
        val bi = mapOf(
                "evid" to 336,
                "errorReason" to errorReason,
                "processTime" to processTime,
                "size" to size,
                "type" to type,
                "upload_time" to uploadTime,
                "uploadId" to uploadId,
                "width" to width,
                "height" to height,
                "isSecure" to if (isSecure) 1 else 0
        )
        sendBi(bi)
    }

    // The description text is looked up through WixStrings each time this is called, not stored.
    override fun sendErrorPageLoaded(errorReason: String) {
        val bi = mapOf(
                "evid" to 12,
                "origin" to "unified",
                "module" to "media-manager",
                "description" to WixStrings.get("SomethingWentWrongStringId"),
                "errorReason" to errorReason,
                "screenName" to "MediaManager.WixMedia")
        sendBi(bi)
    }

    override fun sendCameraScreenOpened() {
        val bi = mapOf(
                "evid" to 402,
                "sessionId" to sessionId
        )
        // The camera and album events from here on use the SendBIEvent26Src channel and include
        // sessionId.
        sendBi26src(bi)
    }

    override fun sendCameraShootButtonClick(isImageMode: Boolean) {
    }

    override fun sendMediaManagerOpen() {
        val bi = mapOf(
                "evid" to 405,
                "source" to "mediaManager",
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    override fun sendCameraFilePreviewScreenOpened() {
        val bi = mapOf(
                "evid" to 405,
                "source" to "camera",
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    // The count is fixed at 1, and the flag becomes the label "image" or "video".
    override fun sendCameraTakenFileChooseClick(isImage: Boolean) {
        val bi = mapOf(
                "evid" to 406,
                "mediaType" to if (isImage) "image" else "video",
                "sessionId" to sessionId,
                "count" to 1
        )
        sendBi26src(bi)
    }

    // ****************** START: device media + albums     **********************

    override fun sendDeviceAlbumsScreenOpened() {
        val bi = mapOf(
                "evid" to 403,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    override fun sendDeviceAlbumClickOpened(albumName: String) {
        val bi = mapOf(
                "evid" to 404,
                "button_name" to albumName,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    // ****************** END: device media + albums     ************************

    // ****************** START: selected media        ************************

    override fun sendSelectedMediaPreviewScreenOpened(source: String) {
        // Unlike the edit and album screen methods, this one does not validate source.
        val bi = mapOf(
                "evid" to 407,
                "source" to source,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    // mediaType is sent through its biKey, the same key that the album and upload events use.
    override fun sendSelectedMediaPreviewUploadClick(source: String, mediaCount: Int, mediaType: MediaItemType) {
        val bi = mapOf(
                "evid" to 408,
                "source" to source,
                "mediaType" to mediaType.biKey,
                "count" to mediaCount,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    override fun sendSelectedMediaPreviewEditClick() {
        val bi = mapOf(
                "evid" to 410,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    // ****************** END: selected media          ************************

    // ****************** START: edit media            ************************

    override fun sendEditPhotoScreenOpened(source: String) {
        // The validation runs before the map is built, so an invalid source throws
        // IllegalArgumentException and nothing is sent; callers must pass camera, device or
        // mediaManager.
        checkSourceArgument(source)
        val bi = mapOf(
                "evid" to 411,
                "source" to source,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    override fun sendEditPhotoScreenFinished(isFinishedWithSave: Boolean) {
        // Either outcome is sent with a fixed mediaType of "image".
        val bi = mapOf(
                "evid" to 412,
                "actionType" to if (isFinishedWithSave) "save" else "discard",
                "mediaType" to "image",
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    // ****************** END: edit media              ************************

    // ****************** START: album screen          ************************

    override fun sendAlbumScreenOpened(source: String) {
        checkSourceArgument(source)
        val bi = mapOf(
                "evid" to 405,
                "source" to source,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    override fun sendAlbumScreenItemClick(source: String, mediaType: MediaItemType) {
        checkSourceArgument(source)
        val bi = mapOf(
                "evid" to 413,
                "source" to source,
                "mediaType" to mediaType.biKey,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    override fun sendAlbumScreenNextClick(source: String, photosCount: Int, mediaType: MediaItemType) {
        checkSourceArgument(source)
        val bi = mapOf(
                "evid" to 406,
                "source" to source,
                "count" to photosCount,
                "mediaType" to mediaType.biKey,
                "sessionId" to sessionId
        )
        sendBi26src(bi)
    }

    // ****************** END: album screen          ************************

    override fun sendUploadingStarted(source: String,
                                      itemMediaType: MediaItemType,
                                      itemSize: Long,
                                      batchMetaData: BatchMetaData,
                                      videoQuality: Int?) {
        // The source is checked here before delegating, so the shared builder receives only a
        // valid source.
        checkSourceArgument(source)
        sendUploadingStep("started", source, itemMediaType, itemSize, batchMetaData, videoQuality)
    }

    override fun sendUploadingFinished(source: String,
                                       itemMediaType: MediaItemType,
                                       itemSize: Long,
                                       batchMetaData: BatchMetaData,
                                       videoQuality: Int?) {
        checkSourceArgument(source)
        sendUploadingStep("finished", source, itemMediaType, itemSize, batchMetaData, videoQuality)
    }

    override fun sendMediaDisplayError(mediaType: MediaItemType,
                                       fileUrl: String,
                                       errorType: String,
                                       errorReason: String) {
        val bi = mapOf(
                "mediaType" to mediaType.biKey,
                "fileUrl" to fileUrl,
                "errorType" to errorType,
                "errorReason" to errorReason
        )
        sendBi26src(bi)
    }

    // **************** private section *******************

    private fun sendUploadingStep(
            step: String,
            source: String,
            itemMediaType: MediaItemType,
            itemSize: Long,
            batchMetaData: BatchMetaData,
            videoQuality: Int?) {
        // The two callers above pass only the literals "started" and "finished", so this guard
        // does not fire from them.
        if (step != "started" && step != "finished") throw java.lang.IllegalArgumentException("Check uploading step! step: $step")
        // The map is mutable so that video_quality can be added after it is built.
        val bi = mutableMapOf<String, Any>(
                "evid" to 409,
                "step" to step,
                "source" to source,
                "mediaType" to itemMediaType.biKey,
                "batchCount" to batchMetaData.batchCount,
                "batchType" to batchMetaData.batchMediaType,
                "sessionId" to sessionId,
                "itemSize" to itemSize
        )
        // The item type is compared with the ImageMediaItemType object, so every other type gets a
        // video_quality entry.
        if (itemMediaType != ImageMediaItemType) {
            bi.put(
                    "video_quality",
                    if (videoQuality == null) "original"
                    else when {
                        videoQuality >= 720 -> "high"
                        videoQuality >= 540 -> "medium"
                        videoQuality >= 480 -> "low"
                        else -> ""
                    }
            )
        }
        sendBi26src(bi)

    }

    companion object {
        /**
         * The check is kept in the companion because it uses no instance state; any value other
         * than the three listed throws IllegalArgumentException with the bad value in its message.
         */
        private fun checkSourceArgument(source: String) {
            if (source != "camera" && source != "device" && source != "mediaManager") {
                throw java.lang.IllegalArgumentException("Use proper source! Current source is: $source")
            }
        }
    }
}
