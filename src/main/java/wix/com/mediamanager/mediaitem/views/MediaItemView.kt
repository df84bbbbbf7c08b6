/*
 * A square grid cell that shows a media thumbnail, with an optional selection check mark in the
 * top-left corner and an optional upload overlay. Construction adds the full-size thumbnail first,
 * then the check mark when multi-selection is on, and paints a light gray placeholder.
 * bindWithMediaThumb loads the image, sets the selection without animation and then calls
 * bindUploadState, which picks progress, error, pending or hidden for the overlay. The overlay is
 * created on first need and found again by a generated id. When supportUploadState is false, no
 * upload state is drawn.
 */
package wix.com.mediamanager.mediaitem.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setBackgroundColor
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.views.SelectionCheckMarkView
import wix.com.mediamanager.commons.views.SquareFrameLayout
import wix.com.mediamanager.commons.views.SquareWixImageView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.upload.UploadLayerView
import wix.com.mediamanager.util.getImageUri
import wix.com.mediamanager.util.loadImage
import wix.com.mediamanager.util.visible
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

/**
 * The view has no (Context, AttributeSet) constructor, so it can only be built in code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal open class MediaItemView(
    context: Context,
    val enableMultiSelection: Boolean = false,
    val dominantColor: Int = 0,
    private val supportUploadState: Boolean
) : SquareFrameLayout(context) {

    /**
     * Stays null until initUploadView first creates or finds the overlay.
     */
    protected var uploadLayerView: UploadLayerView? = null
    /**
     * Generated once per instance so initUploadView can find the overlay it added earlier.
     */
    private var uploadLayerId: Int = View.generateViewId()

    protected val thumbnailImage = SquareWixImageView(context)
    /**
     * Starts GONE and is only attached when enableMultiSelection is true.
     */
    private var selectionCheckView = SelectionCheckMarkView(context).apply {
        visibility = View.GONE
        setMainColor(dominantColor)
    }

    init {
        // -1 is MATCH_PARENT for both width and height.
        addView(thumbnailImage, -1, -1)
        checkForSelection()
        setPlaceHolderColor(Color.LTGRAY)
        thumbnailImage.translationZ = 0f
    }

    protected fun initUploadView() {
        // Reuse the layer if it is already attached to this view
        val existingLayer = findViewById<UploadLayerView>(uploadLayerId)
        if (existingLayer == null) {
            if (uploadLayerView == null) {
                // translationZ 2 keeps the overlay above the thumbnail, whose translationZ is 0.
                uploadLayerView = UploadLayerView(context, dominantColor).apply {
                    translationZ = 2f
                }
                uploadLayerView?.id = uploadLayerId
                addView(uploadLayerView, LayoutParams(-1, -1))
            }
        } else {
            // Adopts the attached child so the field and the view tree refer to the same overlay.
            uploadLayerView = existingLayer
        }
    }

    fun setPlaceHolderColor(placeHolderColor: Int) {
        thumbnailImage.setBackgroundColor(placeHolderColor)
    }

    private fun checkForSelection() {
        if (enableMultiSelection) {
            selectionCheckView.visibility = View.VISIBLE
            // Size and margin come from dip applied to 24 and 4.
            val size = dip(SELECTION_VIEW_SIZE_DP)
            val margin = dip(SELECTION_VIEW_MARGIN_DP)
            addView(
                selectionCheckView,
                LayoutParams(size, size).apply {
                    gravity = Gravity.LEFT or Gravity.TOP
                    setMargin(margin)
                }
            )
        }
    }

    open fun bindWithMediaThumb(
        mediaThumbedItem: MediaThumbedItem,
        requestManager: RequestManager?,
        isSelected: Boolean = false,
        isFromCameraRoll: Boolean = false
    ) {
        // With a null requestManager no image is loaded, but selection and upload state are still
        // bound.
        if (requestManager != null) {
            if (mediaThumbedItem is RemoteMediaThumbedItem) {
                thumbnailImage.setImage(mediaThumbedItem, requestManager)
            } else {
                // The !! throws if getImageUri returns null for a non-remote item.
                thumbnailImage.loadImage(
                    mediaThumbedItem.getImageUri()!!,
                    requestManager,
                    isFromCameraRoll
                )
            }
        }
        setSelection(isSelected, animate = false)
        bindUploadState(mediaThumbedItem)
    }

    /**
     * Does nothing without multi-selection; a selected cell shrinks its thumbnail to 0.8, so a 100
     * px image shows at 80 px. With animate it takes 200 ms; otherwise the scale is set at once.
     */
    fun setSelection(isSelected: Boolean, animate: Boolean) {
        if (enableMultiSelection) {
            selectionCheckView.toggleSelection(isSelected)
            val scaleFactor = if (isSelected) SCALE_FACTOR else 1.0f
            thumbnailImage.clearAnimation()
            if (animate) {
                thumbnailImage.animate().scaleY(scaleFactor).scaleX(scaleFactor)
                    .setDuration(SCALE_ANIM_DURATION_MS).start()
            } else {
                thumbnailImage.scaleX = scaleFactor
                thumbnailImage.scaleY = scaleFactor
            }
        }
    }

    fun bindUploadState(
        item: MediaThumbedItem,
        canUpload: Boolean = true
    ) {
        if (!supportUploadState) return
        val haveUploadError = item.havingUploadError
        val isFileIdPending = item.isPending
        // "Completed" here means not uploading while uploading is allowed.
        val isUploadingCompleted = !item.isUploading && canUpload
        // Progress wins only when there is no error and nothing pending. An uploading item, or one
        // with canUpload false, shows progress. An item with an error shows only the error. A
        // finished item hides the overlay. A pending item shows pending, and pending with
        // isUploading true shows pending without hiding anything.
        if ((item.isUploading || !canUpload) && !haveUploadError && !isFileIdPending) {
            showUploadingProgress()
            hideUploadError()
            updateUploadingProgress(item.uploadProgress)
        } else {
            if (haveUploadError) showUploadError()
            else {
                if (isUploadingCompleted) hideUploadingProgress()
                if (isFileIdPending) showPending()
            }
        }
    }

    private fun showUploadingProgress() {
        // An overlay that is already visible only switches to progress; otherwise it is created or
        // reused and made visible first.
        if (uploadLayerView?.visibility == View.VISIBLE) {
            uploadLayerView?.showProgress()
        } else {
            initUploadView()
            uploadLayerView?.visibility = View.VISIBLE
            uploadLayerView?.showProgress()
            log(message = "upload  showing progress", tag = "WixMediaUploadTask")
        }
    }

    private fun showPending() {
        // The overlay must exist and be visible before it can show the pending state.
        if (uploadLayerView == null || uploadLayerView?.visibility != View.VISIBLE) {
            initUploadView()
            uploadLayerView?.visible()
        }
        uploadLayerView?.showPending()
    }

    private fun updateUploadingProgress(progress: Int) {
        // Progress is dropped while the overlay is hidden; in bindUploadState,
        // showUploadingProgress runs first, so the overlay is visible by then.
        if (uploadLayerView?.visibility == View.VISIBLE) {
            uploadLayerView?.changeProgress(progress)
        }
    }

    private fun hideUploadingProgress() {
        // INVISIBLE keeps the overlay attached, so a later initUploadView finds it instead of
        // adding another.
        uploadLayerView?.visibility = View.INVISIBLE
        uploadLayerView?.hideProgress()
    }

    fun setUploadClickListeners(onRetryClick: () -> Unit, onCancelClick: () -> Unit) {
        // This only reaches an overlay that already exists; called before any upload state was
        // bound, it sets no listeners.
        uploadLayerView?.setRetryClickListener(onRetryClick)
        uploadLayerView?.setCancelClickListener(onCancelClick)
    }

    private fun showUploadError() {
        if (uploadLayerView == null || uploadLayerView?.visibility != View.VISIBLE) {
            initUploadView()
            uploadLayerView?.visible()
        }
        uploadLayerView?.showErrorState()
    }

    private fun hideUploadError() {
        uploadLayerView?.hideErrorState()
    }

    companion object {
        private const val SELECTION_VIEW_SIZE_DP = 24
        const val SELECTION_VIEW_MARGIN_DP = 4
        private const val SCALE_FACTOR = 0.8f
        private const val SCALE_ANIM_DURATION_MS = 200L
    }
}
