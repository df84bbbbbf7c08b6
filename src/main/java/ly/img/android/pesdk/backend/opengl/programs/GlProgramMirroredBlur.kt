package ly.img.android.pesdk.backend.opengl.programs

/** Focus blur, mirrored: a sharp band of the inner radius around the line, blur growing on both sides. */
class GlProgramMirroredBlur : GlProgramFocusBlur(GlProgramFocusBlur.MIRRORED)
