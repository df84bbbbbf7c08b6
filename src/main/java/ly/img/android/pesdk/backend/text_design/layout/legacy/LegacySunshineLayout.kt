/*
 * Configures a Sunshine text design layout that reports legacyVersion 3.5. Both constructors run
 * the parent constructor and then overwrite the frame insets and row scale with the same fixed
 * values, and CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

public class LegacySunshineLayout : TextDesignSunshine {

    public constructor() : super() {
        frame.setTopClamped(0f)
        frame.setLeftClamped(0.3f)
        frame.clampBottom(0f)
        frame.setRightClamped(0.3f)
        rowScale = 0.025f

    }

    /**
     * The values are set after super(parcel), so whatever the parcel restored for frame and
     * rowScale is replaced, and a restored layout ends up matching a new one.
     */
    public constructor(parcel: Parcel) : super(parcel) {
        frame.setTopClamped(0f)
        frame.setLeftClamped(0.3f)
        frame.clampBottom(0f)
        frame.setRightClamped(0.3f)
        rowScale = 0.025f

    }

    public override val legacyVersion: SemVersion = SemVersion(3, 5)

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<LegacySunshineLayout> = object : Parcelable.Creator<LegacySunshineLayout> {
            override fun createFromParcel(source: Parcel): LegacySunshineLayout = LegacySunshineLayout(source)

            override fun newArray(size: Int): Array<LegacySunshineLayout?> = arrayOfNulls(size)
        }
    }
}
