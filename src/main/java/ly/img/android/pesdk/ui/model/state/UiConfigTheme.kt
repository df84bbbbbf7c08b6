/*
 * Stores a single integer theme setting, 0 by default, behind a settings property, and exposes
 * typed get and set methods for it. Both methods pass properties[0] so the base class knows which
 * property is meant. The class is restored from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import kotlin.reflect.KProperty

/**
 * Holds the theme setting of the editor UI.
 */
open class UiConfigTheme : ImglySettings {

    private val properties = arrayOf<KProperty<*>>(
        ::theme
    )

    /**
     * Renaming the JVM getter avoids a clash between the getTheme() generated for this property
     * and the explicit getTheme() method below.
     */
    @get:JvmName("getThemeProperty")
    val theme = ImglySettings.SettingsProperty(
        0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf<String>(),
        null, null, null, null, null
    )

    constructor()
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The value is read as a Number and then converted with toInt, so any boxed numeric value in
     * the setting gives an Int.
     */
    fun getTheme(): Int = (theme.getValue(this, properties[0]) as Number).toInt()

    fun setTheme(value: Int) = theme.setValue(this, properties[0], value)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(parcel: Parcel): UiConfigTheme {
                return UiConfigTheme(parcel)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}
