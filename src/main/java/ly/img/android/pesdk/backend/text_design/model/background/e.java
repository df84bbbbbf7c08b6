/*
 * Gives TextDesignParticlesBackground a fixed set of ten circle particle images, created from
 * drawable resources 01 through 10 in order, with the integer 4 as the second constructor
 * argument. The subclass adds no behavior beyond this constructor.
 */
package ly.img.android.pesdk.backend.text_design.model.background;

import com.alrolio.android.R;

import kotlin.collections.CollectionsKt;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public final class e extends TextDesignParticlesBackground {
    /**
     * CollectionsKt.listOf returns a read-only list, so adding, removing or reordering circle
     * images means editing this call. Each ImageSource is created here from a resource id.
     */
    public e() {
      super(CollectionsKt.listOf(
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_01),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_02),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_03),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_04),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_05),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_06),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_07),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_08),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_09),
          ImageSource.create(R.drawable.imgly_text_design_particle_circle_10)
      ), 4);
    }
}
