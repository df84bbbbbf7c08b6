/*
 * Tool panel that pauses video while it is open, shows a quick option list for undo, redo and
 * play/pause, and resumes playback on close if the video was playing. preAttach keeps the trim
 * slider, then onAttached records the play state, pauses, and wires the adapter. Clicks reach the
 * companion handler, which steps local state back or forward, or toggles playback and enables the
 * slider only while paused. onMenuChanged and onPlayStateChanged bring the toggles and slider up
 * to date.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.alrolio.android.R
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.LayerTypeRestorer
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider

@Keep
open class SpriteDurationToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val videoState: VideoState = stateHandler[VideoState::class]

    private val uiConfig = stateHandler[UiConfigSpriteDuration::class]
    private var trimView: TrimSpriteSlider? = null
    private var quickListAdapter = DataSourceListAdapter()

    /**
     * Set in onAttached before pausing; onDetached plays again only when this is true, so a video
     * that was already paused stays paused.
     */
    var videoWasInitiallyPlayed = false

    /**
     * onMenuChanged queries undo and redo availability at this same level.
     */
    override fun getHistoryLevel(): Int = -2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun getLayoutResource(): Int {
        return LAYOUT
    }

    /**
     * Open so a subclass can supply a different list; the result becomes the adapter's data source
     * in onAttached.
     */
    open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfig.quickOptionListTrimView


    /**
     * Fades alpha from 1 to 0 while sliding down by the panel's own height over 300 ms; a 200 px
     * tall panel ends at translationY 200.
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(LayerTypeRestorer(panelView))
            duration = 300L
        }
    }

    /**
     * Mirrors the exit animation: starts one panel height below and fully transparent, and ends in
     * place and opaque.
     */
    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(LayerTypeRestorer(panelView))
            duration = 300L
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Must be read before pause(), otherwise isPlaying would always be false here and playback
        // would never resume.
        videoWasInitiallyPlayed = videoState.isPlaying
        videoState.pause()
        // If the layout has no quickOptionList, no adapter or click listener is set.
        val optionList = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)

        optionList?.apply {
            quickListAdapter.setDataSource(createQuickOptionList())
            quickListAdapter.setClickListener {
                onQuickOptionClicked(this@SpriteDurationToolPanel, it as AbstractItem)
            }
            adapter = quickListAdapter
        }
    }

    /**
     * After the default handling, asks UiStateMenu to act as if close was clicked.
     */
    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        stateHandler[UiStateMenu::class].onCloseClicked()
    }

    override fun onDetached() {
        if (videoWasInitiallyPlayed) {
            videoState.play()
        }
    }

    /**
     * Only ToggleOption items are changed: undo and redo show whether history at level -2 can step
     * back or forward, play/pause shows isPlaying, and any other type is set true. Each item is
     * then refreshed through updateItem.
     */
    open fun onMenuChanged(historyState: HistoryState) {
        quickListAdapter.dataSource.forEach { item ->
            if (item is ToggleOption) {
                item.toggleState = when (item.type) {
                    OPTION_UNDO -> historyState.hasUndoState(getHistoryLevel())
                    OPTION_REDO -> historyState.hasRedoState(getHistoryLevel())
                    OPTION_PLAY_PAUSE -> videoState.isPlaying
                    else -> true
                }
                quickListAdapter.updateItem(item)
            }
        }

    }

    fun onPlayStateChanged() {
        // Nothing to do before preAttach has found a slider, or when the layout has none.
        val trimView = trimView ?: return
        // The slider controls are enabled only while the video is paused.
        trimView.setControlsEnabled(videoState.isPlaying.not())
    }

    @Suppress("unused")
    fun onSettingsChangedEvents() {
        saveLocalState()
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // May be null if the layout lacks trimSlider; later slider calls check for that.
        val trimView: TrimSpriteSlider? = view.findViewById(R.id.trimSlider)

        trimView?.themeReader?.setAttributeValue(1, true)


        this.trimView = trimView
    }

    companion object {

        private val LAYOUT = R.layout.imgly_panel_tool_sprite_duration
        const val TOOL_ID = "imgly_tool_sprite_duration"

        /** Play/Pause Option **/
        const val OPTION_PLAY_PAUSE = 0
        /** Undo Option **/
        const val OPTION_UNDO = 1
        /** Redo Option **/
        const val OPTION_REDO = 2

        /**
         * This will handle click events on quick options .
         *
         * @param item the clicked item
         */
        private fun onQuickOptionClicked(panel: SpriteDurationToolPanel, item: AbstractItem) {
            // Items that are not an OptionItem map to -1, which matches no branch, so the click is
            // ignored.
            when ((item as? OptionItem)?.type ?: -1) {
                OPTION_UNDO -> panel.undoLocalState()
                OPTION_REDO -> panel.redoLocalState()
                OPTION_PLAY_PAUSE -> {
                    if (panel.videoState.isPlaying) panel.videoState.pause() else panel.videoState.play()
                    // Re-reads isPlaying after the toggle, so the controls are enabled exactly
                    // when playback is now paused.
                    panel.trimView?.setControlsEnabled(panel.videoState.isPlaying.not())
                }
            }
        }
    }
}
