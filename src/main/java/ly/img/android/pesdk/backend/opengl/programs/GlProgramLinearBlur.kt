package ly.img.android.pesdk.backend.opengl.programs

/** Focus blur, linear: blur grows away from the line through the start and end position. */
class GlProgramLinearBlur : GlProgramFocusBlur(GlProgramFocusBlur.LINEAR)
