package ly.img.android.pesdk.backend.opengl.programs

/** Focus blur, radial: blur grows from the inner radius around the start position over the gradient size. */
class GlProgramRadialBlur : GlProgramFocusBlur(GlProgramFocusBlur.RADIAL)
