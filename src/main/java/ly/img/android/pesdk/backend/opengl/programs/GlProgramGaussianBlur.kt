package ly.img.android.pesdk.backend.opengl.programs

/** Focus blur, gaussian: the same blur over the whole image. */
class GlProgramGaussianBlur : GlProgramFocusBlur(GlProgramFocusBlur.GAUSSIAN)
