/*
 * Contract shared by the editor activity and its styled contexts, giving views the state handler,
 * asset config, plain and async inflaters, and contexts or inflaters themed by a style resource.
 */
package ly.img.android.pesdk.ui.activity

import android.view.LayoutInflater
import androidx.annotation.StyleRes
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface EditorActivityContext {
  fun getStateHandler(): StateHandler
  fun getConfig(): AssetConfig

  fun getAsyncInflater(): AsyncLayoutInflater
  fun getInflater(): LayoutInflater

  fun createStyledContext(@StyleRes styleRes: Int): ImgLyActivity.StyledContext
  fun createStyledInflater(@StyleRes styleRes: Int): LayoutInflater
}
