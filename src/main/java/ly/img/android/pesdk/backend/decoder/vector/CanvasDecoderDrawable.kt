package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas

import com.fullstory.instrumentation.FSDraw

import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A drawable that paints itself onto a [Canvas].
 *
 * @param context A context needed to resolve a [StateHandler]
 */
abstract class CanvasDecoderDrawable(
    val context: Context? = null
) : FSDraw {
  /**
   * Only set if the context lookup succeeds or bindStateHandler is called; reading it before then
   * throws.
   */
  lateinit var stateHandler: StateHandler

  open fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  /**
   * A missing or failing lookup is only logged, so the drawable is still built and must be bound
   * later.
   */
  init {
    context?.let {
      try {
        stateHandler = StateHandler.findInViewContext(it)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * @return the [AssetConfig] instance
   */
  val assets: AssetConfig by lazy { stateHandler.getState(AssetConfig::class.java) }

  /**
   * Based on the [CanvasDecoderDrawable] size. This size is used as base frame for the vector image.
   *
   * @return the size of the internal frame
   */
  val size: ImageSize by lazy { calculateSize() }

  /**
   * This is called once to calculate the size.
   *
   * @see size
   */
  abstract fun calculateSize(): ImageSize

  /**
   * The drawing code.
   */
  abstract fun draw(canvas: Canvas)
}
