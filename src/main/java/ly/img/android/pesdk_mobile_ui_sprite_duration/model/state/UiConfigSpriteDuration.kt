/*
 * Holds the parcelable UI settings for the sprite duration tool, mainly the list of quick option
 * items that SpriteDurationToolPanel shows by default. The list is built while the settings object
 * is constructed and stored as a settings property, and a read-only delegate exposes it. The
 * companion CREATOR rebuilds instances from a Parcel through the same constructor.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

open class UiConfigSpriteDuration @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Items which are present in the [SpriteDurationToolPanel].
     */
    private val quickOptionListSetting = settingsProperty(DataSourceArrayList<OptionItem>().apply {
        // The factory receives this list and three groups in order: an empty group, the play/pause
        // toggle, then the undo and redo items.
        ActionItem.factory.create(this, listOf(
                emptyList(),
                listOf(ToggleOption(SpriteDurationToolPanel.OPTION_PLAY_PAUSE, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.imgly_icon_play_pause_option))),
                listOf(ToggleOptionItem(SpriteDurationToolPanel.OPTION_UNDO, R.drawable.imgly_icon_undo),
                        ToggleOptionItem(SpriteDurationToolPanel.OPTION_REDO, R.drawable.imgly_icon_redo))))


    })

    /**
     * Backed by quickOptionListSetting; SpriteDurationToolPanel.createQuickOptionList returns this
     * list unless a subclass overrides it.
     */
    val quickOptionListTrimView: DataSourceArrayList<OptionItem> by quickOptionListSetting

    /**
     * Returns false in every case, whatever the parcel held.
     */
    override fun isLocked(): Boolean {
        return false
    }


    companion object {
        /**
         * Creates the [Parcelable.Creator] for [UiConfigSpriteDuration].
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSpriteDuration> = object : Parcelable.Creator<UiConfigSpriteDuration> {
            // Uses the Parcel-taking constructor, so restored settings go through the same
            // initialization as new ones.
            override fun createFromParcel(source: Parcel): UiConfigSpriteDuration {
                return UiConfigSpriteDuration(source)
            }

            override fun newArray(size: Int): Array<UiConfigSpriteDuration?> {
                return arrayOfNulls(size)
            }
        }
    }
}
