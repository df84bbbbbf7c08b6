/*
 * Base class for GL layers that show a sprite only during a time window. isInTrimRange adds the
 * trim start to the video's presentation time and checks the sum against the sprite's start and
 * end times. Readiness and cacheability combine that result with the subclass's loaded flag and
 * the video state's ready flag.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractSpriteLayer(
  stateHandler: StateHandler,
  open val settings: SpriteLayerSettings
) : GlLayer(stateHandler) {
  final override val isCacheable
    get() = loaded && videoState.value.ready || isInTrimRange

  /**
   * Outside its time range, the layer counts as ready even before its content has loaded.
   */
  final override fun isReady() = loaded || !isInTrimRange

  val isInTrimRange: Boolean
    get() {
      val startTime = settings.startTimeInNano
      val endTime = settings.endTimeInNano
      val previewTime = videoState.value.let {
        it.presentationTime + this.stateHandler.getStateModel(TrimSettings::class.java).startTime
      }
      // Both ends are inclusive: with start 1_000_000_000 and end 2_000_000_000, a preview time of
      // exactly 2_000_000_000 is still in range.
      return startTime <= previewTime && previewTime <= endTime
    }

  @JvmField
  val loadState: Lazy<LoadState> = lazy { this.stateHandler.getStateModel(LoadState::class.java) }

  @JvmField
  val videoState: Lazy<VideoState> = lazy { this.stateHandler.getStateModel(VideoState::class.java) }

  /** Whether the layer's content (e.g. the sticker texture) is loaded. */
  protected abstract val loaded: Boolean

  /** A sprite is drawn on its own, out of the layer tree. */
  override val isRenderable: Boolean
    get() = true
}
