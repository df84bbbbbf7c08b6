/*
 * Describes a banderole text design asset: an image, the id of the font drawn on it and insets
 * relative to the image, with four ready-made presets. Instances travel through a Parcel, written
 * by writeToParcel and read back by CREATOR in the same field order.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

@Suppress("SpellCheckingInspection")
public data class TextDesignBanderole(
    val image: ImageSource,
    val fontId: String,
    val relativeInsets: MultiRect,
) : Parcelable {

    override fun describeContents(): Int = 0
    /**
     * The order image, fontId, relativeInsets must match the reads in createFromParcel, or each
     * field would be read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image, 0)
        dest.writeString(fontId)
        dest.writeParcelable(relativeInsets, 0)
    }

    /**
     * The presets are built once and shared; their MultiRect insets are mutable objects, so
     * changing one through a preset changes it for every user of that preset.
     */
    public companion object {
        /**
         * SMALL, CELEBRATE_01 and CELEBRATE_02 use 0.05 at top and bottom and 0.2 at both sides,
         * while BLACK_BACKGROUND uses 0.05 on all four sides.
         */
        @JvmField public val SMALL: TextDesignBanderole = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_banderole_small),
            fontId = "imgly_font_outfit_bold",
            relativeInsets = MultiRect.obtain().apply {
                setTopClamped(0.05f)
                setLeftClamped(0.2f)
                clampBottom(0.05f)
                setRightClamped(0.2f)
            },
        )
        @JvmField public val BLACK_BACKGROUND: TextDesignBanderole = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
            fontId = "imgly_font_outfit_bold",
            relativeInsets = MultiRect.obtain().apply {
                setTopClamped(0.05f)
                setLeftClamped(0.05f)
                clampBottom(0.05f)
                setRightClamped(0.05f)
            },
        )
        @JvmField public val CELEBRATE_01: TextDesignBanderole = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
            fontId = "imgly_font_rasa_500",
            relativeInsets = MultiRect.obtain().apply {
                setTopClamped(0.05f)
                setLeftClamped(0.2f)
                clampBottom(0.05f)
                setRightClamped(0.2f)
            },
        )
        @JvmField public val CELEBRATE_02: TextDesignBanderole = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
            fontId = "imgly_font_rasa_500",
            relativeInsets = MultiRect.obtain().apply {
                setTopClamped(0.05f)
                setLeftClamped(0.2f)
                clampBottom(0.05f)
                setRightClamped(0.2f)
            },
        )

        @JvmField public val CREATOR: Parcelable.Creator<TextDesignBanderole> = object : Parcelable.Creator<TextDesignBanderole> {
            // Each !! throws a NullPointerException if the parcel yields null for that field, so a
            // parcel not written by writeToParcel fails here instead of producing a partial
            // banderole.
            override fun createFromParcel(source: Parcel): TextDesignBanderole = TextDesignBanderole(
                source.readParcelable(ImageSource::class.java.classLoader)!!,
                source.readString()!!,
                source.readParcelable(MultiRect::class.java.classLoader)!!,
            )

            override fun newArray(size: Int): Array<TextDesignBanderole?> = arrayOfNulls(size)
        }
    }
}
