/*
 * Exports the edited, cropped image as a JPEG, one rectangular chunk at a time. startExport works
 * out the output size and the chunk grid. For most images it also writes a native JPEG header,
 * merged with the source's EXIF, into the output URI. processChunk renders each tile, runs it
 * through colorShiftGlProgram into prepareTexture and streams the read-back bytes to outputStream,
 * while also drawing the tile into a preview and updating progress. finishingExport closes the
 * stream with a native EOF. Images with a side under 64 px instead go through one bitmap
 * compressed into a temp file, and the EXIF merge happens in finishingExport.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.io.use
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.exif.Exify
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.graphics.RoxSaveOperation
import ly.img.android.SdkUtils
import ly.img.android.opengl.EglErrorFormatter
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.ui.utils.MemoryUtils

/**
 * startExport must run before processChunk and finishingExport, because it initialises cropRect,
 * outputStream and the chunk grid that the other two read.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  private val transformSettings by stateHandlerResolve<TransformSettings>()
  private val saveSettings by stateHandlerResolve<PhotoEditorSaveSettings>()
  private val editorSaveState by stateHandlerResolve<EditorSaveState>()
  private val progressState by stateHandlerResolve<ProgressState>()
  private val editorShowState by stateHandlerResolve<EditorShowState>()
  private val loadSettings by stateHandlerResolve<LoadSettings>()

  private lateinit var cropRect: MultiRect
  /**
   * In the chunked path this is the output URI's stream, receiving header, chunks and EOF; in the
   * small path it is the temp file's stream.
   */
  private lateinit var outputStream: OutputStream

  private var jpegQuality = 0
  private var imageWidth = 0
  private var imageHeight = 0
  private var chunkWidth = 0
  private var chunkHeight = 0
  private var chunksPerRow = 0
  private var rowCount = 0
  private var chunkCount = 0
  private var isSmallImage = false
  private var tempFile: File? = null
  /**
   * Crop-space pixels per output pixel; chunk sizes are multiplied by it to find the source
   * rectangle of each tile.
   */
  private var scale = 1f
  /**
   * Scratch buffer handed to every native call and reused across chunks.
   */
  private val buffer = ByteArray(8192)

  /**
   * Created 1x1 and resized per chunk; nearest filtering keeps pixels from being blended when the
   * chunk is sampled.
   */
  private val prepareTexture by AbstractRoxSaver.LazyGlObject {
    GlFrameBufferTexture(1, 1).also {
      it.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
    }
  }
  private val previewChunkRect by AbstractRoxSaver.LazyGlObject { GlRect() }
  private val previewTexture by AbstractRoxSaver.LazyGlObject { GlFrameBufferTexture(1, 1) }
  private val colorShiftGlProgram by AbstractRoxSaver.LazyGlObject { GlProgramShiftOrderAndConvertToYUV() }
  private val shapeDraw by AbstractRoxSaver.LazyGlObject { GlProgramShapeDraw() }

  private external fun readChunkInSwappedOrder(outputStream: OutputStream, buffer: ByteArray)

  private external fun writeEOF(outputStream: OutputStream, buffer: ByteArray)

  private external fun writeHeader(
    outputStream: OutputStream,
    buffer: ByteArray,
    width: Int,
    height: Int,
    chunkWidth: Int,
    chunkHeight: Int,
    quality: Int
  )

  companion object {
    // Lazy, so the native library is loaded only once, on the first startExport.
    private val nativeLibLoader = lazy { System.loadLibrary("native-jpeg") }
  }

  override fun startExport() {
    nativeLibLoader.value
    cropRect = transformSettings.cropRect

    /**
     * Here we calculate how big each chunk needs to be
     * depending on the available memory and the max. texture size
     */
    val memoryLimit = MemoryUtils.getAvailableMemory() / 5
    // GlTexture reads GL_MAX_TEXTURE_SIZE once and keeps it.
    val maxTextureSize = GlTexture.maxTextureSize.toLong()
    // Example: a max texture size of 4096 gives sqrt(4096*4096/2) ≈ 2896.3, floored to 2896, then
    // halved to 1448.
    val targetWidth = floor(sqrt(maxTextureSize * maxTextureSize / 2.0)) / 2.0

    jpegQuality = saveSettings.jpegQuality

    // With a fixed aspect the output size comes from the aspect, so a 3000 px wide crop exported
    // at 1500 px gives scale 2.
    if (transformSettings.effectiveAspect.fixedAspect) {
      imageWidth = transformSettings.effectiveAspect.width
      imageHeight = transformSettings.effectiveAspect.height
      scale = cropRect.width().roundToInt().toFloat() / imageWidth
    } else {
      imageWidth = cropRect.width().roundToInt()
      imageHeight = cropRect.height().roundToInt()
      scale = 1f
    }

    // Images this small are rendered as a single chunk and skip the native header path.
    isSmallImage = imageWidth < 64 || imageHeight < 64

    if (isSmallImage) {
      chunksPerRow = 1
      rowCount = 1
      chunkWidth = imageWidth
      chunkHeight = imageHeight
    } else {
      // Example: width 4000 with targetWidth 1448 gives ceil(2.76) = 3; the row is never split
      // into fewer than 3 chunks.
      chunksPerRow = ceil(imageWidth / targetWidth).toInt().coerceAtLeast(3)

      // Rows come from the image's bytes at 4 per pixel over the memory budget: 4000x3000x4 =
      // 48,000,000 over a 10,000,000 budget gives 5 rows, with a minimum of 3.
      rowCount = ceil(imageWidth * imageHeight * 4.0 / memoryLimit).toInt().coerceAtLeast(3)

      // Example: ceil(3000 / 5) = 600.
      chunkHeight = ceil(imageHeight.toFloat() / rowCount).toInt()

      // Both branches compute chunkWidth the same way; they differ only in how chunkHeight is
      // rounded.
      if (imageWidth % 8 == 0) {
        chunkWidth = ceil(imageWidth.toFloat() / chunksPerRow).toInt()

        // round chunkHeight up to a multiple of 8
        chunkHeight = chunkHeight + (8 - chunkHeight % 8) % 8
      } else {
        chunkWidth = ceil(imageWidth.toFloat() / chunksPerRow).toInt()

        // round chunkHeight up to a multiple of 64, but stay within the target size
        chunkHeight = chunkHeight + (64 - chunkHeight % 64) % 64
        if (chunkHeight > targetWidth) {
          chunkHeight -= 64
        }
        // Drops rows that would start below the image, e.g. 5 x 640 = 3200 > 3000 gives ceil(3000
        // / 640) = 5.
        if (rowCount * chunkHeight > imageHeight) {
          rowCount = ceil(imageHeight.toFloat() / chunkHeight).toInt()
        }
      }
    }

    chunkCount = rowCount * chunksPerRow

    if (!isSmallImage) {
      // The header is written to a temp file first, so it can be read back as a stream and merged
      // with the source EXIF.
      val headerFile = File.createTempFile("tmp", null)
      FileOutputStream(headerFile).use { headerStream ->
        writeHeader(headerStream, buffer, imageWidth, imageHeight, chunkWidth, chunkHeight, jpegQuality)
      }
      FileInputStream(headerFile).use { headerStream ->
        val exifMode =
          saveSettings.exifMode
        // The orientation tag is set to 1 in exifMode's tags before the merge.
        exifMode.tags.put(Exify.TAG.ORIENTATION, 1.toShort())

        val uri = editorSaveState.outputUri!!
        // If the resolver gives no stream, startExport returns here without setting up any output.
        outputStream = SdkUtils.getAppContext().contentResolver.openOutputStream(uri) ?: return
        Decoder.getInputStream(loadSettings.source).use { sourceStream ->
          exifMode.writeJpegWithExif(sourceStream, headerStream, outputStream, false)
        }

        val sourceUri = loadSettings.source
        // The warning is logged only when the source is a MediaStore URI and the location-media
        // permission is not granted.
        if (sourceUri != null && sourceUri.authority == android.provider.MediaStore.AUTHORITY &&
          SdkUtils.getAppContext().checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
          io.sentry.android.core.SentryLogcatAdapter.w(
            "ExifUtils",
            "To preserve GPS-IFD tags in the exported image, ACCESS_MEDIA_LOCATION permission is required.\nhttps://developer.android.com/training/data-storage/shared/media#media-location-permission"
          )
        }
      }
      // The return skips the temp-file setup, which only the small-image path uses.
      headerFile.delete()
      return
    }

    tempFile = File.createTempFile("tmp", null)
    outputStream = FileOutputStream(tempFile)
  }

  override fun interruptChunkBench() {}

  override fun startChunkBench() {}

  override fun processChunk(currentChunk: Int): ProcessResult {
    // Chunks are numbered row by row: chunk 7 with 3 per row is row 2, column 1.
    val row = currentChunk / chunksPerRow
    val col = currentChunk % chunksPerRow

    val width = chunkWidth * scale
    val height = chunkHeight * scale

    // Offsets are in crop-space units, so they use the scaled width and height plus the crop
    // origin.
    val x = col * width + cropRect.left
    val y = row * height + cropRect.top
    val chunkRect = MultiRect.obtainWithBounds(x, y, x + width, y + height)
    val previewChunkTexture = requestTile(chunkRect, scale)

    // flip the chunk vertically for the preview rect
    chunkRect.set(chunkRect.left, chunkRect.bottom, chunkRect.right, chunkRect.top)
    previewChunkRect.setShape(chunkRect, null, cropRect)
    chunkRect.recycle()

    // The preview rect is already set and the chunk rect recycled before this early return, so a
    // missing tile leaves nothing to release.
    if (previewChunkTexture == null) return ProcessResult.INIT_PHASE

    // For small images the one tile is copied, turned into a bitmap and compressed to the temp
    // file, which ends the export after a single chunk.
    if (isSmallImage) {
      GlFrameBufferTexture.copyTexture(prepareTexture, previewChunkTexture)

      val bitmap = prepareTexture.toBitmap()

      bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream)
      return ProcessResult.DONE
    }

    // Width and height are passed swapped here, so the frame buffer is chunkHeight wide and
    // chunkWidth high.
    prepareTexture.setSize(chunkHeight, chunkWidth)

    try {
      prepareTexture.bindFrameBuffer(0, true)

      val program = colorShiftGlProgram
      program.use()
      // The uniform location is looked up once and then cached on the program.
      if (program.imageLocation == -1) {
        program.imageLocation = program.getUniform("u_image")
      }
      previewChunkTexture.bindTexture(program.imageLocation, GLES20.GL_TEXTURE0)
      program.draw()
    } catch (exception: Exception) {
      exception.printStackTrace()
    } finally {
      prepareTexture.unbindFrameBuffer()
    }

    // The preview buffer matches the view rect, and the tile is drawn into it at the position set
    // by previewChunkRect.
    previewTexture.setSize(editorShowState.viewRect.width(), editorShowState.viewRect.height())
    try {
      previewTexture.bindFrameBuffer(0, false)

      previewChunkRect.enable(shapeDraw)
      shapeDraw.bindImage(previewChunkTexture)
      previewChunkRect.draw()
      previewChunkRect.disable()
    } catch (exception: Exception) {
      exception.printStackTrace()
    } finally {
      previewTexture.unbindFrameBuffer()
    }

    // Progress is 1-based: after chunk 0 of 15 it reports 1 of 15.
    progressState.updateProgress((currentChunk + 1).toLong(), chunkCount.toLong())

    updatePreviewTexture(previewTexture)

    val texture = prepareTexture
    texture.startRecord(0, false)
    // glFinish makes sure all drawing into prepareTexture is complete before the native code reads
    // it back while recording.
    GLES20.glFinish()
    readChunkInSwappedOrder(outputStream, buffer)
    EglErrorFormatter.checkError()
    texture.stopRecord()

    // Only the last chunk returns DONE.
    return if (currentChunk < chunkCount - 1) ProcessResult.PROCESSING else ProcessResult.DONE
  }

  override fun finishingExport() {
    // The chunked path only needs the EOF marker, since its header and EXIF were written in
    // startExport.
    if (!isSmallImage) {
      outputStream.let { writeEOF(it, buffer) }
      outputStream.flush()
      outputStream.close()
    } else {
      // The temp stream is closed first so the compressed bytes are on disk before they are read
      // back for the EXIF merge.
      outputStream.close()
      val exifMode =
        saveSettings.exifMode
      exifMode.tags.put(Exify.TAG.ORIENTATION, 1.toShort())

      val uri = editorSaveState.outputUri!!
      val out = SdkUtils.getAppContext().contentResolver.openOutputStream(uri)!!
      out.use {
        FileInputStream(tempFile).use { inputStream ->
          Decoder.getInputStream(loadSettings.source).use { sourceStream ->
            exifMode.writeJpegWithExif(
              sourceStream,
              inputStream,
              out,
              true
            )
          }
        }
      }

      val sourceUri = loadSettings.source
      if (sourceUri != null && sourceUri.authority == android.provider.MediaStore.AUTHORITY &&
        SdkUtils.getAppContext().checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
        io.sentry.android.core.SentryLogcatAdapter.w(
          "ExifUtils",
          "To preserve GPS-IFD tags in the exported image, ACCESS_MEDIA_LOCATION permission is required.\nhttps://developer.android.com/training/data-storage/shared/media#media-location-permission"
        )
      }
      // The temp file is removed once its contents have been merged into the output URI.
      tempFile?.delete()
    }
  }
}
