/*
 * Exports the edited image as a single PNG. startExport picks the output size and opens the stream
 * for the save state's output URI. processChunk requests one tile covering the cached crop
 * rectangle and renders it through the PNG preparation program into an export-sized framebuffer.
 * It then reads that framebuffer back as a bitmap and compresses it into the stream. It returns
 * INIT_PHASE until the tile is available and DONE after the one write.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import com.fullstory.FS
import java.io.OutputStream
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.SdkUtils
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.graphics.RoxSaveOperation

class RoxSaverPNG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

    var exportWidth = 0
    var exportHeight = 0
    var outputStream: OutputStream? = null

    /**
     * The three states are fetched from stateHandler on first access and kept afterwards.
     */
    val editorShowState: EditorShowState by lazy { stateHandler.getState(EditorShowState::class.java) }
    val transformSettings: TransformSettings by lazy { stateHandler.getState(TransformSettings::class.java) }
    val editorSaveState: EditorSaveState by lazy { stateHandler.getState(EditorSaveState::class.java) }


    /**
     * The texture is created at 1x1 and resized to the export size on every processChunk call. It
     * uses nearest filtering and edge clamping.
     */
    private val prepareTexture by AbstractRoxSaver.LazyGlObject {
        GlFrameBufferTexture(1, 1).apply {
            setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    private val colorShiftGlProgram by AbstractRoxSaver.LazyGlObject { GlProgramPreparePNGData() }


    override fun startExport() {
        val showRect = editorShowState.getCropRect()
        // The limit box is the crop size clamped on each axis to the maximum texture size, so a
        // 6000x3000 crop with a limit of 4096 gives a box of 4096x3000.
        val size = MultiRect.obtainFitted(showRect.width().toDouble(),
                showRect.height().toDouble(),
                min(showRect.width().toDouble(),
                        GlTexture.maxTextureSize.toDouble()),
                min(showRect.height().toDouble(),
                        GlTexture.maxTextureSize.toDouble()))

        // With a fixed aspect, the aspect's own width and height become the pixel size, and the
        // fitted size is ignored.
        if (transformSettings.effectiveAspect.fixedAspect) {
            exportWidth = transformSettings.effectiveAspect.width
            exportHeight = transformSettings.effectiveAspect.height
        } else {
            exportWidth = size.width().roundToInt()
            exportHeight = size.height().roundToInt()
        }

        size.recycle()
        showRect.recycle()

        // Without an output URI, no stream is opened. processChunk then still renders but writes
        // nothing.
        val uri = editorSaveState.outputUri ?: return
        outputStream = SdkUtils.getContext().contentResolver.openOutputStream(uri)
    }

    override fun processChunk(chunkIndex: Int): ProcessResult {
        val cropRect = MultiRect.obtain()
        val tileRect = transformSettings.cropRectCached(cropRect)
        val tile = requestTile(tileRect)
        tileRect.recycle()

        // No tile is ready yet, so the caller is told the export is still initializing.
        if (tile == null) {
            return ProcessResult.INIT_PHASE
        }


        updatePreviewTexture(tile)

        prepareTexture.setSize(exportWidth, exportHeight)
        // The framebuffer is unbound in finally even if drawing throws. A failure is only printed,
        // so the readback below still runs.
        try {
            prepareTexture.bindFrameBuffer(0, true)
            colorShiftGlProgram.useProgram()
            // The uniform location is looked up once and cached on the program
            if (colorShiftGlProgram.imageUniformHandle == -1) {
                colorShiftGlProgram.imageUniformHandle = colorShiftGlProgram.getUniform("u_image")
            }
            tile.bindTexture(colorShiftGlProgram.imageUniformHandle, GLES20.GL_TEXTURE0)
            colorShiftGlProgram.blitToViewPort()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            prepareTexture.unbindFrameBuffer()
        }

        // use closes the stream once the PNG has been written, at full quality. The readback
        // bitmap is released afterwards.
        outputStream?.use {
            val createBitmap = GlFrameBufferTexture.toBitmap(prepareTexture)
            val quality = 100
            createBitmap.compress(Bitmap.CompressFormat.PNG, quality, it)
            FS.bitmap_recycle(createBitmap)
        }

        return ProcessResult.DONE
    }

    /**
     * After processChunk has written, use has already closed the stream, so only the reference is
     * cleared here.
     */
    override fun finishingExport() {
        outputStream = null
    }

    override fun startChunkBench() {
    }

    override fun interruptChunkBench() {
    }

}
