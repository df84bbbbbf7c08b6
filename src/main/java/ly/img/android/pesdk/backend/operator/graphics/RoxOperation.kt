/*
 * Defines an abstract GL rendering step that is linked into two doubly linked chains, one for
 * preview and one for export, where each step pulls its input by rendering its predecessor on
 * demand. The pooled render(requested) runs lazy setup, then either calls doOperation or copies
 * the previous result when isDirtyFor finds nothing changed; dirtiness and cacheability are
 * checked backwards through the preview predecessors. The render(isPreview) overload jumps to the
 * last step of the chosen chain and renders from there, so the pull walks back towards the start.
 * Assigning a successor also sets that successor's back link, and flagAsDirty reports to the
 * registered callback.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.graphics.Bitmap
import kotlin.reflect.KProperty
import ly.img.android.SdkUtils
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerAware
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerCombineModel
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerTextureModel
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

abstract class RoxOperation : GlObject() {

    lateinit var stateHandler: StateHandler
    /**
     * Read once when the operation is constructed, from the application resources.
     */
    val uiDensity = SdkUtils.getAppResources().displayMetrics.density

    private var callback: OperationCallback? = null
    var nextExportOperation: RoxOperation? = null
        set(value) {
            value?.prevExportOperation = this
            field = value
        }
    var nextOperation: RoxOperation? = null
        set(value) {
            value?.prevOperation = this
            field = value
        }
    private var prevOperation: RoxOperation? = null
    private var prevExportOperation: RoxOperation? = null


    var isHeadlessRendered: Boolean = false

    private var canCache: Boolean = true

    var isDirty: Boolean = true

    var needSetup = true
        private set

    abstract val estimatedMemoryConsumptionFactor: Float

    /**
     * Largest estimatedMemoryConsumptionFactor of this step and all its preview predecessors,
     * following prevOperation only; factors 1.0, 2.5 and 1.5 along the chain give 2.5.
     */
    val necessaryMemory: Float
        get() {
            var factor = 0.0f
            var pointer: RoxOperation? = this
            do {
                factor = Math.max(factor, pointer!!.estimatedMemoryConsumptionFactor)
                pointer = pointer.prevOperation
            } while (pointer != null)
            return factor
        }

    /**
     * Preview mode checks prevOperation, export mode checks prevExportOperation.
     */
    fun hasPrevOperation(isExport: Boolean) = !isExport && prevOperation != null ||
            isExport && prevExportOperation != null

    private val sourceTextureId = -1
    /**
     * Filled by each SetupInit as it is constructed, so every delegated property declared in a
     * subclass is re-created on every setup.
     */
    private val setupBlocks = arrayListOf<SetupInit<*>>()

    open fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    /**
     * Property delegate whose value comes from initializer at each setup instead of at
     * construction; until the first setup it holds the Uninitialized placeholder.
     */
    inner class SetupInit<T : Any>(val initializer: () -> T) {
        private var value: Any? = Uninitialized

        init {
            setupBlocks.add(this)
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value as T
        }

        override fun toString() = (value as T).toString()

        fun recoverFromSetup() {
            value = initializer()
        }
    }

    private object Uninitialized

    // region Render methods

    abstract fun setup()

    /**
     * Delegates are rebuilt before setup() so setup() can already read them; onRelease sets
     * needSetup again so GL objects are re-created after a context loss.
     */
    private fun setupIfNeeded() {
        if (needSetup) {
            setupBlocks.forEach {
                it.recoverFromSetup()
            }
            needSetup = false

            setup()
        }
    }

    abstract fun doOperation(requested: RoxLayerModel, result: RoxLayerTextureModel)

    open fun isDirtyFor(requested: RoxLayerModel): Boolean {
        // Any one condition forces a re-render: caching disabled here or upstream, an explicit
        // dirty flag, a request that is not ready, an empty cache, a request differing from the
        // stored copy, or a dirty preview predecessor, checked recursively.
        return if (!getCanCache() ||
                        isDirty ||
                        !requested.isReady ||
                        cache.getSourceType() == SourceResultI.Type.None ||
                        cachedRequest != requested ||
                        prevOperation?.isDirtyFor(requested) == true) {
            true
        } else {
            false
        }
    }

    /**
     * Holds references to the last result's texture and bitmap, not copies, together with a copy
     * of the request that produced them.
     */
    var cache: RequestResult = RequestResult.pool.obtain()
    var cachedRequest: Request2 = Request2.requestPool.obtain()
    open fun render(requested: RoxLayerModel): RoxLayerTextureModel {
        setupIfNeeded()
        // A fresh pooled result is returned on every call, so the caller must recycle it, as
        // render(isPreview) does.
        val layerTextureModel = RequestResult.pool.obtain()

        if (isDirtyFor(requested)) {
            // Cleared before doOperation so a flagAsDirty raised during the operation keeps the
            // step dirty for the next frame.
            isDirty = false
            doOperation(requested, layerTextureModel)

            // Only cacheable, ready requests are stored; others are rendered again every time.
            if (getCanCache() && requested.isReady) {
                cache.valid = layerTextureModel.valid
                cache.sourceType = layerTextureModel.sourceType
                cache.texture = layerTextureModel.texture
                cache.bitmap = layerTextureModel.bitmap
                cachedRequest.copyFrom(requested)
            }
        } else {
            layerTextureModel.valid = cache.valid
            layerTextureModel.sourceType = cache.sourceType
            layerTextureModel.texture = cache.texture
            layerTextureModel.bitmap = cache.bitmap
        }

        return layerTextureModel
    }

    /**
     * With a successor present, rendering restarts at the chain's last step; only the last step
     * builds its own request, with previewMode set, and recycles both request and result.
     */
    fun render(isPreview: Boolean) {
        val next = if (isPreview) nextOperation else nextExportOperation

        if (next != null) {
            if (isPreview) {
                last().render(true)
            } else {
                lastAtExport().render(false)
            }
        } else {
            Request2.requestPool.obtain().also { request ->
                request.previewMode = isPreview
                render(request).recycle()
                request.recycle()
            }
        }
    }

    open fun flagAsDirty() {
        isDirty = true
        callback?.onOperationDirty(this)
    }

    // endregion

    // region Source access methods

    open fun requestSourceAnswer(requestI: RoxLayerCombineModel): SourceResultI {

        val requestImpl = requestI.getChunkSource()
        // The predecessor is chosen by the request's previewMode; rendering it returns a pooled
        // model whose result is passed on.
        val selectedPrevOperation = if (requestImpl.previewMode)
            prevOperation
        else
            prevExportOperation

        val answer = selectedPrevOperation?.render(requestImpl)
        // With no predecessor for the mode, the error is logged and the preview predecessor is
        // used instead; if that is also null, the non-null assertion throws.
        return if (answer == null) {
            io.sentry.android.core.SentryLogcatAdapter.e("Error", "Missing previous operation for \"${javaClass.simpleName}\", please specify a start operation e.g. a loader or a content generator")
            prevOperation!!.render(requestImpl).result
        } else {
            answer.result
        }
    }

    open fun requestSourceAsTextureOrNull(requestI: RoxLayerCombineModel): GlTexture? {
        val input = requestSourceAnswer(requestI)
        // A result of type None yields null rather than a texture.
        val texture: GlTexture? = if (input.getSourceType() != SourceResultI.Type.None) {
            input.getTexture()
        } else {
            null
        }
        // Recycling the answer leaves the returned texture reference usable.
        input.recycle()
        return texture
    }

    /**
     * Copies dependOn into a pooled request, lets block adjust it, and recycles the request once
     * the texture is fetched.
     */
    inline fun requestSourceAsTexture(dependOn: RoxLayerModel, block: RoxLayerCombineModel.() -> Unit): GlTexture {
        return Request2.requestPool.obtainFrom(dependOn).also {
            it.block()
        }.let {
            requestSourceAsTexture(it).also { _ -> it.recycle() }
        }
    }

    open fun requestSourceAsTexture(requestI: RoxLayerCombineModel): GlTexture {
        val input = requestSourceAnswer(requestI)
        val texture = input.getTexture()
        input.recycle()
        return texture
    }

    /**
     * Request the current image as Texture
     */
    fun sourceTextureAsRequested(dependOn: RoxLayerModel): GlTexture {
        return Request2.requestPool.obtainFrom(dependOn).let {
            requestSourceAsTexture(it).also { _ -> it.recycle() }
        }
    }

    open fun requestSourceAsTextureIfDone(requestI: RoxLayerCombineModel): GlTexture? {
        val input: SourceResultI = requestSourceAnswer(requestI)
        // Unlike the OrNull variant, this tests isValid, so an unfinished source gives null.
        val texture: GlTexture? = if (input.isValid) {
            input.getTexture()
        } else {
            null
        }
        input.recycle()
        return texture
    }

    open fun requestSourceAsBitmap(requestI: RoxLayerCombineModel): Bitmap {
        val input = requestSourceAnswer(requestI)
        val texture = input.getBitmap()
        input.recycle()
        return texture
    }

    /**
     * Request the current image as Texture or return null if its missing
     */
    fun sourceTextureAsRequestedOrNull(dependOn: RoxLayerModel): GlTexture? {
        // A request that is not ready is treated as export when checking for a predecessor;
        // without one, no request is made and null is returned.
        return if (hasPrevOperation(!dependOn.isReady)) {
            Request2.requestPool.obtainFrom(dependOn).let {
                requestSourceAsTextureOrNull(it).also { _ -> it.recycle() }
            }
        } else {
            null
        }
    }

    // endregion

    // region Caching methods

    fun setCanCache(canCache: Boolean) {
        this.canCache = canCache
    }

    /**
     * Caching also needs every preview predecessor to be able to cache; the first step of a chain,
     * having none, depends only on its own flag.
     */
    fun getCanCache(): Boolean = canCache && (prevOperation?.getCanCache() ?: true)

    // endregion

    // region Connection related methods

    fun last(): RoxOperation {
        // Follows nextOperation until a step has none and returns that step, which may be this
        // one.
        var pointer = this
        while (true) {
            pointer = pointer.nextOperation ?: return pointer
        }
    }

    fun lastAtExport(): RoxOperation {
        var pointer = this
        while (true) {
            pointer = pointer.nextExportOperation ?: return pointer
        }
    }

    /**
     * Sets the Callback for this Operation. We use this to forward events to the Operator e.g. if its became dirty
     */
    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    open fun onOperatorReleased() {
    }

    /**
     * Forces both setup and a full re-render after the GL context is released.
     */
    override fun onRelease() {
        needSetup = true
        isDirty = true
    }

    // endregion

    override fun toString(): String {
        return "RoxOperation{id=${javaClass.name}}"
    }

    interface OperationCallback {
        fun onOperationDirty(operation: RoxOperation)
    }
}
