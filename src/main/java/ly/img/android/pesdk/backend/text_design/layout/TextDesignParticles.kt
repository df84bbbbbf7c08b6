/*
 * Builds on TextDesignSunshine and adds two random choices. Each createBackground call returns one
 * of three particle background renderers, and each pickDecorativeImages call returns one of three
 * fixed pairs of particle holder drawables. Both random sources join randomPool in the init block,
 * which runs for either constructor. The same block clamps the frame to 0.3 on all four sides.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.random.ListRandom
import ly.img.android.pesdk.backend.random.RangeRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.background.BackgroundRenderer
import ly.img.android.pesdk.backend.text_design.model.background.d as BrushParticleBackground
import ly.img.android.pesdk.backend.text_design.model.background.e as CircleParticleBackground
import ly.img.android.pesdk.backend.text_design.model.background.f as TriangleParticleBackground

class TextDesignParticles : TextDesignSunshine {

  constructor() : super("imgly_text_design_particles", defaultFonts2)

  constructor(parcel: Parcel) : super(parcel)

  val backgrounds = listOf(
      BrushParticleBackground(),
      CircleParticleBackground(),
      TriangleParticleBackground()
  )
  /**
   * Picks from this instance's backgrounds list, so repeated picks hand back the same renderer
   * objects rather than new ones.
   */
  private val backgroundRandom = ListRandom { backgrounds }
  /**
   * The inclusive range 0..2 yields exactly the three branch values in pickDecorativeImages;
   * widening it without adding branches would reach the else throw.
   */
  private val decoTypeRandom = RangeRandom { 0..2 }

  /**
   * Kotlin runs property initializers and this block after the superclass constructor and before
   * either secondary constructor body. As a result, new and parcel-restored designs get the same
   * pool entries and frame.
   */
  init {
    backgroundRandom.addToPool(randomPool)
    decoTypeRandom.addToPool(randomPool)

    frame.setTopClamped(0.3f)
    frame.setLeftClamped(0.3f)
    frame.clampBottom(0.3f)
    frame.setRightClamped(0.3f)
  }

  override fun createBackground(): BackgroundRenderer? {
    return backgroundRandom.pick()
  }

  override fun pickDecorativeImages(): Array<ImageSource> = when (decoTypeRandom.pick()) {
    0    -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
    )
    1    -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
    )
    2    -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
    )
    else -> throw RuntimeException("Random out of range")
  }


  companion object {
    val defaultFonts2 = listOf(
        "imgly_font_permanent_marker",
        "imgly_font_cookie_regular",
        "imgly_font_cookie_regular",
        "imgly_font_montserrat_light"
    )
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignParticles> {
      override fun createFromParcel(source: Parcel): TextDesignParticles? {
        return TextDesignParticles(source)
      }

      override fun newArray(size: Int): Array<TextDesignParticles?> {
        return arrayOfNulls(size)
      }
    }
  }

}
