/*
 * Gives TextDesignParticlesBackground a fixed set of ten brush particle images, created from
 * drawable resources 01 through 10 in order, with the integer 4 as the second constructor
 * argument. The subclass adds no behavior beyond this constructor.
 */
package ly.img.android.pesdk.backend.text_design.model.background;

import com.alrolio.android.R;

import kotlin.collections.CollectionsKt;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public final class d extends TextDesignParticlesBackground {
    /**
     * CollectionsKt.listOf returns a read-only list, so adding, removing or reordering brush
     * images means editing this call. Each ImageSource is created here from a resource id.
     */
    public d() {
      super(CollectionsKt.listOf(
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_01),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_02),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_03),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_04),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_05),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_06),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_07),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_08),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_09),
          ImageSource.create(R.drawable.imgly_text_design_particle_brush_10)
      ), 4);
    }
}
