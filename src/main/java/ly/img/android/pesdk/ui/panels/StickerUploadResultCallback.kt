/*
 * Turns an image picked from the gallery into a temporary sticker asset, registers it in
 * AssetConfig, and adds it to the personal sticker category of UiConfigSticker, creating that
 * category if needed. The category item is rebuilt with a copied sticker list and then inserted,
 * appended or swapped in at the old position. The last step, StickerAssetTask, runs on the main
 * thread with the panel and the new asset. Results that are not images show a toast instead.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.alrolio.android.R
import java.util.ArrayList
import java.util.UUID
import ly.img.android.pesdk.backend.model.state.LoadState.SourceType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.ThreadUtils

class StickerUploadResultCallback(@JvmField val panel: StickerToolPanel) : ImgLyActivity.ResultCallback {
  override fun onResult(resultCode: Int, data: Intent?) {
    // Results other than RESULT_OK are ignored without feedback.
    if (Activity.RESULT_OK == resultCode) {
      // Only image sources are accepted; anything else falls through to the unknown-source toast.
      if (SourceType.IMAGE == SourceType.detectTypeSafe(data!!.data)) {
        val uri: Uri? = data.data
        val imageSource = ImageSource.create(uri!!)
        // Applies EXIF rotation so the sticker is shown upright.
        imageSource.fixExifRotation()
        val uniqueId = UUID.randomUUID()
        // A random UUID keeps every uploaded sticker id unique.
        val structuredId = "imgly_upload_$uniqueId"
        val newAsset = ImageStickerAsset(structuredId, imageSource, ImageStickerAsset.OPTION_MODE.ADJUSTMENT_OPTIONS)
        // Marked temporary because the upload is added at runtime.
        newAsset.flagAsTemporary()
        val stateHandler = panel.getStateHandler()
        stateHandler.getStateModel(AssetConfig::class.java).addAsset(newAsset)
        val stickerAssetCategories = stateHandler.getStateModel(UiConfigSticker::class.java)
        // The new sticker item takes the asset's id and source, with an empty name.
        val sticker = ly.img.android.pesdk.ui.panels.item.StickerItem(newAsset.id, "", newAsset.stickerSource)

        val item = stickerAssetCategories.stickerListsValue.findById("imgly_sticker_category_personal")
        val search = if (item is ly.img.android.pesdk.ui.panels.item.StickerCategoryItem) item else null

        val stickers = if (search == null) {
          // With no personal category yet, the list starts with just the new sticker.
          ArrayList<ly.img.android.pesdk.ui.panels.item.StickerItem>(1)
        } else {
          // Copies the existing personal stickers so the new one is appended to them.
          ArrayList<ly.img.android.pesdk.ui.panels.item.StickerItem>(search.stickers)
        }
        stickers.add(sticker)

        // Position of the personal category, or of the first real category when there is none yet
        var indexOfCategory = -1
        for ((index, categoryItem) in stickerAssetCategories.stickerListsValue.withIndex()) {
          if (categoryItem !is ly.img.android.pesdk.ui.panels.item.StickerUploadItem &&
              ("imgly_sticker_category_personal" == categoryItem.id || search == null)) {
            indexOfCategory = index
            break
          }
        }

        // The category's thumbnail is the newest sticker's thumbnail, so each upload changes the
        // category icon.
        val category = ly.img.android.pesdk.ui.panels.item.StickerCategoryItem(
            "imgly_sticker_category_personal",
            R.string.pesdk_sticker_category_name_custom,
            sticker.thumbnailSource,
            stickers
        )

        // No matching position found: the category is appended at the end.
        if (indexOfCategory <= -1) {
          // Reached, for example, when the list is empty or holds only upload items.
          stickerAssetCategories.stickerListsValue.add(category)
        } else if (search == null) {
          // A new personal category goes before the first real category.
          stickerAssetCategories.stickerListsValue.add(indexOfCategory, category)
        } else {
          // An existing personal category is replaced by one holding the extended list.
          stickerAssetCategories.stickerListsValue[indexOfCategory] = category
        }
        // Remaining UI work for the new asset runs on the main thread.
        ThreadUtils.runOnMainThread(StickerAssetTask(panel, newAsset))
        // Returning here means the unknown-source toast is shown only for results that are not
        // images.
        return
      }
      Toast.makeText(ly.img.android.SdkUtils.getContext(), R.string.imgly_unknown_source_from_gallery, Toast.LENGTH_LONG).show()
    }
  }
}
