/*
 * Gives TextDesignParticlesBackground a fixed set of ten triangle particle images, created from
 * drawable resources 01 through 10 in order. The integer 6 is the second constructor argument,
 * where the brush and circle variants pass 4.
 */
package ly.img.android.pesdk.backend.text_design.model.background;

import com.alrolio.android.R;

import kotlin.collections.CollectionsKt;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public final class f extends TextDesignParticlesBackground {
    /**
     * CollectionsKt.listOf returns a read-only list, so adding, removing or reordering triangle
     * images means editing this call. Each ImageSource is created here from a resource id.
     */
    public f() {
      super(CollectionsKt.listOf(
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_01),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_02),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_03),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_04),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_05),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_06),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_07),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_08),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_09),
          ImageSource.create(R.drawable.imgly_text_design_particle_triangle_10)
      ), 6);
    }
}
