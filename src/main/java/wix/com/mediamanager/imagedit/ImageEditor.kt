/*
 * Opens the PhotoEditor SDK's photo editor on an image and turns the editor's activity result into
 * a success or abort call on the given ImageEditResult. edit builds a new settings list with the
 * basic filter, font, frame, overlay and sticker packs, sets JPEG export into a DCIM subfolder,
 * loads the image URI and starts the editor for a result. The request code from edit is stored so
 * onActivityResult handles only that code. On success the result URI is resolved, where possible,
 * to a file path through the content resolver's "_data" column before it is reported.
 */
package wix.com.mediamanager.imagedit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic
import ly.img.android.pesdk.assets.font.basic.FontPackBasic
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.ui.activity.ImgLyIntent
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem
import wix.com.mediamanager.util.PhotoEditorLicenseManager

/**
 * Receives the outcome of edits started through edit; the host activity must forward its
 * onActivityResult here.
 */
class ImageEditor(private val imageEditResult: ImageEditResult) {

    /**
     * Request code the editor was started with; checked in onActivityResult.
     */
    private var requestCode = IMAGE_EDIT_REQUEST_CODE

    companion object {
        /**
         * Default DCIM subfolder for edited output, so results land in "DCIM/wix_images" unless
         * the caller passes another folder.
         */
        const val FOLDER = "wix_images"
        val RESULT_IMAGE_URI = ImgLyIntent.RESULT_IMAGE_URI
        const val IMAGE_EDIT_REQUEST_CODE = 6666
    }

    /**
     * Each call builds a new settings list, so the configuration of one edit never carries into
     * the next; each model is fetched by class and cast to set its asset list.
     */
    private fun createPesdkSettingsList() = PhotoEditorSettingsList().apply {

        /**
         * Configuring the editor's - Filter tool
         */
        (getSettingsModel(UiConfigFilter::class.java) as UiConfigFilter).setFilterList(
            FilterPackBasic.getFilterPack()
        )

        /**
         * Configuring the editor's - Text tool
         */
        (getSettingsModel(UiConfigText::class.java) as UiConfigText).setFontList(
            FontPackBasic.getFontPack()
        )

        /**
         * Configuring the editor's - Frame tool
         */
        (getSettingsModel(UiConfigFrame::class.java) as UiConfigFrame).setFrameList(
            FramePackBasic.getFramePack()
        )

        /**
         * Configuring the editor's - Overlay tool
         */
        (getSettingsModel(UiConfigOverlay::class.java) as UiConfigOverlay).setOverlayList(
            OverlayPackBasic.getOverlayPack()
        )

        /**
         * Configuring the editor's - Sticker tool
         */
        (getSettingsModel(UiConfigSticker::class.java) as UiConfigSticker).setStickerLists(
            PersonalStickerAddItem(),
            StickerPackEmoticons.getStickerCategory(),
            StickerPackShapes.getStickerCategory()
        )
    }

    /**
     * Start the EDITOR
     */
    fun edit(
        imagePath: String?,
        activity: Activity?,
        folder: String = FOLDER,
        requestCode: Int = IMAGE_EDIT_REQUEST_CODE
    ) {
        // Returns without calling ImageEditResult when either argument is null, so the caller gets
        // no abort callback in that case.
        if (activity == null || imagePath == null) return
        // The license is activated with the activity before the editor is built and started.
        PhotoEditorLicenseManager.activatePhotoEditorLicense(activity)
        // Stored before launching so a later onActivityResult with the same code is recognized
        // even if the caller used a custom code.
        this.requestCode = requestCode

        /**
         * Set Uri for the Image
         */
        val uri = Uri.parse(imagePath).buildUpon().build()

        /**
         * Load Editor with the settings
         */
        val settingsList = createPesdkSettingsList()
        /**
         * Set Output Folder
         */
        val saveSettings = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java) as PhotoEditorSaveSettings
        // Writes to the gallery under the DCIM directory plus the folder name, for example
        // "DCIM/wix_images".
        saveSettings.setOutputToGallery(Environment.DIRECTORY_DCIM + "/" + folder)
        saveSettings.setOutputMode(OutputMode.EXPORT_IF_NECESSARY)
        saveSettings.setExportFormat(ImageExportFormat.JPEG)
        // Prefixes whatever default name the save settings already hold with "result_".
        saveSettings.setOutputName("result_${saveSettings.outputName}")
        /**
         * Set The Image
         */
        (settingsList.getSettingsModel(LoadSettings::class.java) as LoadSettings).source = uri

        // Starts the editor for a result on the given activity; the outcome comes back through the
        // activity's onActivityResult.
        PhotoEditorBuilder(activity)
            .setSettingsList(settingsList)
            .startActivityForResult(activity, requestCode)
    }

    /**
     * Capture Image Edit onActivityResult
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent, context: Context) {
        // Results for other request codes are ignored, as are result codes other than OK and
        // CANCELED.
        if (requestCode == this.requestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val uri = EditorSDKResult(data).resultUri
                    // When the editor returns no URI, the path lookup is skipped.
                    val imagePath = uri?.let { getFilePathFromUri(context, it) }
                    // If the path cannot be resolved, the result URI itself is reported; without
                    // either, the edit is reported as aborted.
                    val resultUri = imagePath?.let { Uri.parse(it) } ?: uri
                    if (resultUri != null) imageEditResult.onImageEditSuccess(resultUri)
                    else imageEditResult.onImageEditAbort()
                }
                Activity.RESULT_CANCELED -> {
                    imageEditResult.onImageEditAbort()
                }
            }
        }
    }

    /**
     * Reads the first row's "_data" column from the content resolver; it returns null when the
     * query gives no cursor, and an exception from getColumnIndexOrThrow reaches the caller after
     * the cursor is closed.
     */
    private fun getFilePathFromUri(context: Context, uri: Uri): String? {
        val column = "_data"
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                uri,
                arrayOf(column),
                null,
                null, null
            )
            cursor?.let {
                val columnIndex: Int = it.getColumnIndexOrThrow(column)
                it.moveToFirst()
                return it.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }
}
