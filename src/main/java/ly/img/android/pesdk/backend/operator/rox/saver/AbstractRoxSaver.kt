/*
 * Turns an export into repeated doAChunkOfWork calls: the first call starts the export and the
 * chunk bench, each call processes the current chunk index, and only PROCESSING advances it.
 * Subclasses supply the hooks. requestTile fetches full-quality source regions through the save
 * operation, and updatePreviewTexture leaves one texture for the next doAChunkOfWork to return.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import kotlin.reflect.KProperty
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request2

/**
 * Writes the export of the save operation (RoxSaveOperation) in chunks: each export frame runs [doAChunkOfWork],
 * which starts the export once ([startExport]), hands the next chunk to [processChunk] and, after
 * the chunk that answers [ProcessResult.DONE], ends it ([finishingExport]).
 */
abstract class AbstractRoxSaver(private val saveOperation: RoxOperation) {

    enum class ProcessResult {
        /** The source is not ready yet: the same chunk is asked again. */
        INIT_PHASE,
        /** The chunk is written, more follow. */
        PROCESSING,
        /** The last chunk is written. */
        DONE
    }

    val stateHandler: StateHandler
        get() = saveOperation.stateHandler

    /**
     * Turns true only after finishingExport has returned, and nothing here resets it.
     */
    var isFinished = false
        private set

    /**
     * Guards startExport and startChunkBench so they run only on the first doAChunkOfWork.
     */
    private var isStarted = false
    /**
     * Example: answers INIT_PHASE, PROCESSING, PROCESSING, DONE give processChunk the indices 0,
     * 0, 1, 2, and finishingExport runs on the fourth call.
     */
    private var chunkIndex = 0
    /**
     * Starts false, so a first setLowPriority(false) does nothing and setLowPriority(true) calls
     * interruptChunkBench.
     */
    private var lowPriority = false
    private var previewTexture: GlTexture? = null

    abstract fun startExport()

    abstract fun processChunk(chunkIndex: Int): ProcessResult

    abstract fun finishingExport()

    abstract fun startChunkBench()

    abstract fun interruptChunkBench()

    open fun onGlContextCreated() {}

    open fun onGlContextDestroyed() {}

    /** Rendering in the background while something else encodes: chunks are timed apart. */
    fun setLowPriority(lowPriority: Boolean) {
        // The hooks run only on a change; repeating the same value calls neither.
        if (this.lowPriority != lowPriority) {
            this.lowPriority = lowPriority
            if (lowPriority) interruptChunkBench() else startChunkBench()
        }
    }

    /**
     * One step of the export.
     *
     * @return the texture written last, to show in the preview, or null
     */
    fun doAChunkOfWork(): GlTexture? {
        if (!isStarted) {
            isStarted = true
            startExport()
            startChunkBench()
        }
        when (processChunk(chunkIndex)) {
            ProcessResult.INIT_PHASE -> {}
            ProcessResult.PROCESSING -> chunkIndex++
            ProcessResult.DONE -> {
                finishingExport()
                isFinished = true
            }
        }
        // A texture set since the last call is returned once and then cleared; otherwise the
        // result is null.
        return previewTexture.also { previewTexture = null }
    }

    /** The export image of [region] (image pixels) at [scale], or null while the source is not done. */
    protected fun requestTile(region: MultiRect, scale: Float = 1f): GlTexture? {
        val request = Request2.requestPool.obtain()
        // previewMode false with the default scale of 1 asks for one source pixel per output
        // pixel; the request is recycled before the texture is returned.
        request.previewMode = false
        request.sampleScale = scale
        request.setRegion(region)
        val texture = saveOperation.requestSourceAsTextureIfDone(request)
        request.recycle()
        return texture
    }

    /** The texture the preview shows while the export runs. */
    protected fun updatePreviewTexture(texture: GlTexture) {
        previewTexture = texture
    }

    /** A state of the export's handler, looked up on first use. */
    protected inline fun <reified T : StateObservable<*>> stateHandlerResolve(): Lazy<T> =
        lazy { stateHandler.getStateModel(T::class.java) }

    /** A GL object of the saver, made on first use on the GL thread. */
    class LazyGlObject<T>(private val initializer: () -> T) {
        /**
         * Unset, not null, marks the empty state, so an initializer that returns null is stored
         * and not run again. No lock guards it, so it must be read from one thread.
         */
        private var value: Any? = Unset

        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (value === Unset) {
                value = initializer()
            }
            return value as T
        }

        private object Unset
    }
}
