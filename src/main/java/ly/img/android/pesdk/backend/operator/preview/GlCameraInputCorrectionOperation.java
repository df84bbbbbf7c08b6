/*
 * Renders the camera input twice per call. The first draw goes into a frame buffer resized to the
 * camera preview resolution, through an aspect-fitted, centred quad. The second fills a small
 * square thumbnail buffer that is passed to RoxLoadOperation. Both draws use texture coordinates
 * rotated by the camera rotation and flipped vertically for a camera that is not front facing.
 * init must run first, because render uses the camera, shapes, program and buffers it creates, and
 * geometry is rebuilt only when aspect ratio, rotation or facing differ from the values cached by
 * the previous render.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import ly.img.android.SdkUtils;
import ly.img.android.acs.Camera;
import ly.img.android.acs.constants.CameraFacing;
import ly.img.android.camera.opengl.textures.GlCameraTexture;
import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.CameraProgram;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.chunk.RelativeRect;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.graphics.RoxLoadOperation;

public class GlCameraInputCorrectionOperation extends PreviewOperation {

    public Camera camera;


    public GlFrameBufferTexture thumbnailBuffer;
    public GlFrameBufferTexture frameBuffer;

    public GlShape quadRenderer;
    public GlShape secondaryQuad;
    public CameraProgram textureProgram;

    /**
     * Unit-square corners in the same strip order as vertexCoords; textureCoords is refilled from
     * these before every transform.
     */
    public static final float[] DEFAULT_TEXCOORDS = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    public final float[] vertexCoords = new float[]{
            -1f, 1f,
            -1f, -1f,
            1f, 1f,
            1f, -1f,
    };
    public final float[] textureCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    public final float widthScale = 1;
    public final float heightScale = 1;
    /**
     * Shrinks the target area to 80 percent on each axis, but the quad is later expressed relative
     * to that area, so these factors cancel out of the resulting rectangle.
     */
    public final float maxWidthRatio = 0.8f;
    public final float maxHeightRatio = 0.8f;

    public final Matrix transformMatrix = new Matrix();

    // update CACHE
    public int lastRotation = -1;
    /**
     * lastAspectRatio starts at -1, which no ratio of non-negative sizes equals, so the first
     * render always builds the geometry.
     */
    public float lastAspectRatio = -1;
    public boolean lastFrontFacing = false;

    @Override
    public final void bindStateHandler(StateHandler stateHandler) {

    }

    @Override
    public final void init() {
        Context context = SdkUtils.getContext();
        synchronized (Camera.class) {
            camera = Camera.Companion.getInstance(context);
        }
        quadRenderer = new GlShape(GlShape.DEFAULT_SHAPE, false);
        textureProgram = new CameraProgram();

        secondaryQuad = new GlShape(GlShape.DEFAULT_SHAPE, false);

        frameBuffer = new GlFrameBufferTexture(width, height);
        frameBuffer.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        // The thumbnail side is 72 density-independent pixels converted to device pixels and
        // rounded, e.g. density 3.0 gives 216.
        float thumbSize = SdkUtils.getResources().getDisplayMetrics().density * 72;
        thumbnailBuffer = new GlFrameBufferTexture(Math.round(thumbSize), Math.round(thumbSize));
        frameBuffer.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Nullable
    @Override
    public final GlTexture render(@Nullable GlTexture input) {

        Camera.Resolution cr;
        synchronized (camera) {
            cr = camera.previewResolution;
        }
        int cw = cr.width;
        int ch = cr.height;

        frameBuffer.resize(cw, ch);
        frameBuffer.startRecording();

        if (input instanceof GlCameraTexture) {
            textureProgram.setExternalTexture(true);
        }


        Camera cam = camera;
        int rotationDegrees = cam.rotation;
        float aspectRatio = (float)cw / (float)ch;
        boolean frontFacing = cam.facing == CameraFacing.FRONT;

        if((lastAspectRatio != aspectRatio) || (lastRotation != rotationDegrees) || (lastFrontFacing != frontFacing)){
            lastFrontFacing = frontFacing;
            lastAspectRatio = aspectRatio;
            lastRotation = rotationDegrees;

            // mapPoints transforms textureCoords in place, so it is reset to the defaults first;
            // otherwise each change would stack on the previous rotation.
            System.arraycopy(DEFAULT_TEXCOORDS, 0, textureCoords, 0, DEFAULT_TEXCOORDS.length);
            transformMatrix.reset();
            // Rotates about the texture centre, then mirrors y for a non-front camera, e.g. at 90
            // degrees on a back camera the corner (0,0) goes to (1,0) and then to (1,1).
            transformMatrix.postRotate(rotationDegrees, 0.5f, 0.5f);
            transformMatrix.postScale(1f, frontFacing ? 1f : -1f, 0.5f, 0.5f);
            transformMatrix.mapPoints(textureCoords);

            float spaceWidth = (float)cw * widthScale;
            float spaceHeight = (float)ch * heightScale;
            float destWidth = (float)width * maxWidthRatio;
            float destHeight = (float)height * maxHeightRatio;

            RelativeRect newQuad;

            // A zero height on either side would make heightRatio divide by zero, so the full unit
            // rectangle is used instead.
            if(spaceHeight == 0 || destHeight == 0){
                newQuad = new RelativeRect(0.0, 0.0, 1.0, 1.0, 1.0);
            }else {
                double widthRatio = (double) destWidth / spaceWidth;
                double heightRatio = (double) destHeight / spaceHeight;

                double newWidth = spaceWidth;
                double newHeight = spaceHeight;

                double startX = 0;
                double startY = 0;

                if (spaceWidth != 0 || spaceHeight != 0) {
                    // Fits the camera frame inside the target while keeping its aspect ratio. For
                    // example, a 1920x1080 preview in an 800x800 target (a 1000x1000 operation)
                    // gives widthRatio 0.417 and heightRatio 0.741, so the width becomes 800 and
                    // the height 1080*800/1920 = 450.
                    if (widthRatio <= heightRatio) {
                        newWidth = destWidth;
                        newHeight = (double) spaceHeight * destWidth / spaceWidth;
                    } else {
                        newWidth = (double) spaceWidth * destHeight / spaceHeight;
                        newHeight = destHeight;
                    }
                }

                // Centres the fitted size along the axis that did not fill the target; in the
                // example startY = (800 - 450) / 2 = 175, giving the relative rectangle 0,
                // 0.21875, 1, 0.78125.
                if (newWidth == destWidth) {
                    startX = 0;
                    startY = (destHeight - newHeight) / 2;
                } else if (newHeight == destHeight) {
                    startX = (destWidth - newWidth) / 2;
                    startY = 0;
                } else {
                    startX = (destWidth - newWidth) / 2;
                    startY = (destHeight - newHeight) / 2;
                }

                newQuad = new RelativeRect(startX / destWidth, startY / destHeight, (startX + newWidth) / destWidth, (startY + newHeight) / destHeight, (double) destWidth / destHeight);
            }

            {
                // Maps the relative rectangle onto the -1..1 reference rectangle to get vertex
                // positions; both pooled rectangles are handed back once their values have been
                // copied out.
                Rect referenceRect = RectRecycler.obtainWithBounds(-1, -1, 1, 1);
                newQuad.setReferenceRect(referenceRect);
                MultiRect multiRect = MultiRect.obtainWithBounds(newQuad.toPixelX(newQuad.left), newQuad
                        .toPixelY(newQuad.top), newQuad.toPixelX(newQuad.right), newQuad
                        .toPixelY(newQuad.bottom));

                RectRecycler.recycle(referenceRect);

                // Corners are written in the same order as DEFAULT_TEXCOORDS, so texture (0,0)
                // pairs with (left, bottom) and (1,1) pairs with (right, top).
                vertexCoords[0] = multiRect.left;
                vertexCoords[1] = multiRect.bottom;
                vertexCoords[2] = multiRect.left;
                vertexCoords[3] = multiRect.top;
                vertexCoords[4] = multiRect.right;
                vertexCoords[5] = multiRect.bottom;
                vertexCoords[6] = multiRect.right;
                vertexCoords[7] = multiRect.top;

                multiRect.recycle();

                quadRenderer.updateShape(vertexCoords, textureCoords);
                // secondaryQuad keeps the default vertices and takes only the rotated texture
                // coordinates, so the thumbnail is filled edge to edge.
                secondaryQuad.updateShape(GlShape.DEFAULT_VERTICES, textureCoords);
            }
        }


        quadRenderer.enable(textureProgram);
        textureProgram.setUniformImage(input);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        quadRenderer.disable();


        frameBuffer.stopRecording();


        thumbnailBuffer.startRecording();

        secondaryQuad.enable(textureProgram);
        textureProgram.setUniformImage(input);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        secondaryQuad.disable();

        thumbnailBuffer.stopRecording();


        // Only frameBuffer is returned; the thumbnail reaches other code solely through this
        // static setter.
        RoxLoadOperation.Companion.setPreviewThumbnail(thumbnailBuffer);

        return frameBuffer;
    }
}
