/*
 * The settings list a photo editor session starts from. It is built for the photo editor product,
 * or restored from a `Parcel` through `CREATOR`. Its companion, which is initialised when the
 * class is loaded, first registers the photo editor's save settings class in place of the general
 * save settings class. As a result, every list of this type resolves that state the same way.
 */
package ly.img.android.pesdk

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The settings list of the photo editor: the configuration an editor session starts from.
 */
open class PhotoEditorSettingsList : SettingsList {

    /**
     * The list is tied to the photo editor's product key, and that key selects the class
     * registered in the companion's `init` block.
     */
    constructor() : super(IMGLYProduct.PESDK)

    /**
     * This constructor is protected so that subclasses can also restore from a parcel. Here, only
     * `CREATOR` calls it.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        // This runs once, when the class is initialised, so the registration is in place before
        // any instance or parcel is created.
        init {
            // The photo editor's save settings stand for SaveSettings, under the SaveSettings key.
            StateHandler.productStateClasses[IMGLYProduct.PESDK, SaveSettings::class.java] = PhotoEditorSaveSettings::class.java
            // The reverse mapping lets state held under the photo editor's class be looked up
            // under the general save settings key.
            StateHandler.stateClassAliases[PhotoEditorSaveSettings::class.java] = SaveSettings::class.java
        }

        // Android reads this field by name when it rebuilds a parcelled list, and `@JvmField`
        // makes it a plain static field.
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSettingsList> = object : Parcelable.Creator<PhotoEditorSettingsList> {
            override fun createFromParcel(source: Parcel): PhotoEditorSettingsList = PhotoEditorSettingsList(source)

            // Creates an array of the given size filled with nulls.
            override fun newArray(size: Int): Array<PhotoEditorSettingsList?> = arrayOfNulls(size)
        }
    }
}
