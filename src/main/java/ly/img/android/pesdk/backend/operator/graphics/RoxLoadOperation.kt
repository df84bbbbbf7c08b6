/*
 * Loads the editor's source image into a tile texture and draws the requested region into a frame
 * buffer texture that is sized per request. glSetup must run first: it creates the tile texture
 * and the shared preview texture, then calls loadSource once the source type is known. doOperation
 * either returns the texture from sourceTextureAsRequestedOrNull and copies it into the preview,
 * or draws from the tile texture. It then keeps the hasSource, requestPending and preloadPending
 * flags in step, so that SOURCE_PRELOADED is dispatched once per load.
 */
package ly.img.android.pesdk.backend.operator.graphics

import com.alrolio.android.R
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel

open class RoxLoadOperation : RoxGlOperation() {

    private lateinit var sourceTileTexture: d
    /**
     * Set by onRelease and cleared by the next ready request.
     */
    private var released = false
    /**
     * True only for a non-video, non-broken source. After a request that returned a texture from
     * sourceTextureAsRequestedOrNull, it is recomputed from the tile state and the IMAGE source
     * type.
     */
    private var hasSource = false
    /**
     * Marks that the last request returned a texture from sourceTextureAsRequestedOrNull, so the
     * next tile-drawn request re-derives hasSource.
     */
    private var requestPending = false

    private val loadStateObservable: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val editorSaveStateObservable: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val loadSettingsObservable: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val previewShape: GlRect by SetupInit { GlRect() }

    private val frameBufferTexture by SetupInit { GlFrameBufferTexture(1, 1) }

    /**
     * Re-armed by every loadSource that has a source, and cleared after the first successful draw
     * of an image source.
     */
    private var preloadPending = true

    /**
     * Does nothing before glSetup has assigned the tile texture, or when LoadSettings has no
     * source. A BROKEN source shows the placeholder drawable and leaves hasSource unchanged.
     */
    fun loadSource() {
        if (this::sourceTileTexture.isInitialized) {
            loadSettingsObservable.source?.let {
                when (loadStateObservable.sourceType) {
                    LoadState.SourceType.BROKEN -> {
                        sourceTileTexture.d(ImageSource.create(R.drawable.imgly_broken_or_missing_file))
                    }
                    LoadState.SourceType.VIDEO -> {
                        hasSource = false
                    }
                    else -> {
                        hasSource = true
                        sourceTileTexture.d(ImageSource.create(it))
                        setCanCache(true)
                    }
                }
                preloadPending = true
            }
        }
    }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val sourceTexture: GlTexture? = sourceTextureAsRequestedOrNull(requested)
        if (sourceTexture != null) {
            requestPending = true
            if (requested.isReady) {
                val preview = previewTexture
                if (preview != null) {
                    val cropRect = MultiRect.obtainWithInts(0, 0, requested.width, requested.height).apply {
                        val size = min(width(), height())
                        setSizeAtEdge(null, size, size)
                        applyConstraints(null)
                    }
                    GlFrameBufferTexture.copyTexture(preview, sourceTexture)
                    cropRect.recycle()
                }
            }
            return sourceTexture
        }

        // A preview request with nothing loaded is flagged incomplete.
        if (!requested.isReady && !hasSource) {
            flagAsIncomplete()
        }

        if (requestPending) {
            requestPending = false
            hasSource = sourceTileTexture.c != null && loadStateObservable.sourceType == LoadState.SourceType.IMAGE
        }

        if (!requested.isReady) {
            // Reloads the source for a preview request when nothing is loaded yet.
            if (sourceTileTexture.c == null) {
                loadSource()
            }
        } else if (released) {
            released = false
        }

        // The operation's frame buffer texture, sized to the request
        val texture = frameBufferTexture.apply { setSize(requested.width, requested.height) }
        // GL_LINEAR filtering, GL_CLAMP_TO_EDGE wrapping
        texture.setFilterAndWrap(9729, 9729, 33071, 33071)

        // The event fires only after a successful draw while an image source is loaded, and only
        // once until the next loadSource.
        if (!sourceTileTexture.c(requested.chunkData, texture, !requested.isReady)) {
            flagAsIncomplete()
        } else if (preloadPending && hasSource) {
            preloadPending = false
            loadStateObservable.dispatchEvent("LoadState.SOURCE_PRELOADED", false)
        }
        if (requested.isReady) {
            val preview = previewTexture
            if (preview != null) {
                // Squares the chunk region for the preview. For example, a 400x300 chunk becomes a
                // 300x300 region.
                val cropRect = MultiRect.obtainCopy(requested.chunkData).apply {
                    val size = min(width(), height())
                    setSizeAtEdge(null, size, size)
                    applyConstraints(null)
                }
                sourceTileTexture.c(cropRect, preview, false)
                cropRect.recycle()
            }
        }

        // Without caching, the operation is flagged dirty so its result is redrawn.
        if (!getCanCache()) {
            flagAsDirty()
        }
        return texture
    }

    override fun glSetup(): Boolean {

        // Runs only on the first setup of this instance. The callback flags the operation dirty
        // unless a save is in progress. At density 2.0 the preview is 144x144 px.
        if (!this::sourceTileTexture.isInitialized) {
            sourceTileTexture = d().apply {
                d = {
                    // Flag as dirty only while not saving
                    if (!editorSaveStateObservable.isSaving) {
                        flagAsDirty()
                    }
                }
            }
            // 72 dp square preview texture
            previewTexture = GlFrameBufferTexture((uiDensity * 72f).roundToInt(), (uiDensity * 72f).roundToInt()).apply {
                setFilterAndWrap(9729, 9729, 33071, 33071)
            }
        }
        // While the source type is UNKNOWN, the source stays unloaded and setup reports false.
        if (loadStateObservable.sourceType != LoadState.SourceType.UNKNOWN) {
            loadSource()
            return true
        }
        return false
    }

    override fun onRelease() {
        super.onRelease()
        released = true
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares one preview texture, and each
         * instance's first glSetup replaces it.
         */
        var previewTexture: GlFrameBufferTexture? = null
    }

}
