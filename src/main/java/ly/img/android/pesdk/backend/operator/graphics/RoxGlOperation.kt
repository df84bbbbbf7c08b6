package ly.img.android.pesdk.backend.operator.graphics

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerCombineModel
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerTextureModel
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

/**
 * Base for operations that render with OpenGL and report whether their output was built from
 * complete sources.
 */
abstract class RoxGlOperation : RoxOperation() {

    /* Set when a source answer was incomplete or [flagAsIncomplete] was called
     * during the current operation.
     */
    private var incomplete = false

    val isIncomplete get() = incomplete

    override fun doOperation(requested: RoxLayerModel, result: RoxLayerTextureModel) {
        // Reset per call so incompleteness reported by an earlier operation does not carry over.
        incomplete = false
        val texture = doOperation(requested)
        if (texture != null) {
            result.setTexture(texture)
        }
        // The result stays dirty only when a source answer was incomplete or something flagged it
        // incomplete; a null texture leaves the previous result in place.
        result.setDirty(incomplete)
    }

    /** Called from [setup].
     */
    open fun glSetup(): Boolean {
        return true
    }

    abstract fun doOperation(requested: RoxLayerModel): GlTexture?

    fun flagAsIncomplete() {
        incomplete = true
    }

    override fun setup() {
        glSetup()
    }

    override fun requestSourceAnswer(requestI: RoxLayerCombineModel): SourceResultI =
        super.requestSourceAnswer(requestI).also {
            // Any incomplete source answer marks the whole operation incomplete.
            if (!it.isValid) incomplete = true
        }

    override fun requestSourceAsTextureOrNull(requestI: RoxLayerCombineModel): GlTexture? =
        super.requestSourceAsTextureOrNull(requestI)

    override fun toString() = "RoxGlOperation{id=${this::class.java.name}}"
}
