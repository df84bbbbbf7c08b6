/*
 * Runs the video trim tool panel. It inflates the trim layout and names TrimSettings as the
 * settings its history tracks. When attached, it stores the duration and current-time text views
 * and gives the play/pause toggle a VideoTrimPlayPauseListener built with this panel. The show and
 * exit animations fade the panel and slide it vertically by its own height.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import com.alrolio.android.R
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  @JvmField
  var b: TextView? = null

  @JvmField
  var c: TextView? = null

  /**
   * The video state is fetched from the state handler once, at construction.
   */
  @JvmField
  val a: VideoState = stateHandler[VideoState::class.java]

  init {
    val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]
  }

  final override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_video_trim

  final override fun getHistorySettings() = arrayOf<Class<out Settings<*>>>(TrimSettings::class.java)

  /**
   * Each view lookup may return null when the layout lacks that id, which leaves the field null;
   * the toggle's listener is set only when the toggle is found.
   */
  final override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    c = panelView.findViewById(R.id.duration)
    b = panelView.findViewById(R.id.currentTime)

    panelView.findViewById<TrimSlider>(R.id.trimSlider)

    panelView.findViewById<ToggleButton>(R.id.playPauseToggle).let { playPauseToggle: ToggleButton? ->
      playPauseToggle?.setOnClickListener(VideoTrimPlayPauseListener(this))
    }
  }

  final override fun onDetached() = Unit

  /**
   * The height is read when the animator is built, so a panel with height 0 only fades out and
   * does not slide.
   */
  final override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
          ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(panelView))
      duration = 300
    }
  }

  final override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(panelView))
      val uiStateMenu = stateHandler.get(UiStateMenu::class)
      // The panel appears with no animation when the menu's current tool id is imgly_tool_trim;
      // otherwise it takes 300 ms, the same as the exit animation.
      duration = if (uiStateMenu.getToolId() == "imgly_tool_trim") 0 else 300
    }
  }

  final override fun feature() = Feature.TRIM
}
