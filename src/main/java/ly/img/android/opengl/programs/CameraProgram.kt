package ly.img.android.opengl.programs

/**
 * The shape draw program as the camera and video paths use it: the input is set external
 * ([setExternalTexture]) for camera/video frames.
 */
class CameraProgram : GlProgramShapeDraw()
