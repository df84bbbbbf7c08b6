/*
 * Applies the filter chosen in FilterSettings to the source layer. A lookup-table filter, a
 * duotone filter or an animated hatch effect is each drawn by its own GL program into a shared
 * framebuffer texture. The last filter seen is cached in currentFilter, so the LUT bitmap is
 * uploaded only when the filter changes. glSetup clears that cache so the bitmap is uploaded again
 * after a fresh setup. Filters of any other type, or no filter at all, return the source texture
 * unchanged. The intensity from the settings is passed to the LUT and duotone programs on every
 * call.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.filter.AnimatedFilter
import ly.img.android.pesdk.backend.filter.DuotoneFilter
import ly.img.android.pesdk.backend.filter.Filter
import ly.img.android.pesdk.backend.filter.LutFilter
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.backend.opengl.programs.DuotoneProgram
import ly.img.android.pesdk.backend.opengl.programs.OneSlotProgram
import ly.img.android.pesdk.backend.opengl.programs.SingleTextureProgram

class RoxFilterOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val lutProgram by SetupInit { OneSlotProgram() }
    private val hatchProgram by SetupInit { SingleTextureProgram() }
    private val duoToneProgram by SetupInit { DuotoneProgram() }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture(1, 1).apply {
            setParameters(
                GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
            )
        }
    }
    /**
     * Nearest sampling makes a lookup read a single texel of the table image rather than a blend
     * of its neighbours.
     */
    private val lutTexture by SetupInit {
        GlImageTexture().apply {
            setParameters(GLES20.GL_NEAREST, GLES20.GL_NEAREST,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    /**
     * This is the filter whose data has been loaded for drawing; null means the source is passed
     * through.
     */
    private var currentFilter: Filter? = null
    private val filterSettings by lazy { stateHandler.getState(FilterSettings::class.java) }

    override fun glSetup(): Boolean {
        currentFilter = null
        return super.glSetup()
    }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val sourceTexture = Request2.requestPool.obtainFrom(requested).let {
            val texture = requestSourceAsTexture(it)
            it.recycle()
            texture
        }

        val filterSettings = this.filterSettings
        val settingsFilter = filterSettings.filterValue

        // The comparison uses equals, so only a filter that differs from the cached one reloads
        // the LUT bitmap.
        if (currentFilter != settingsFilter) { // not the same filter we got last time
            currentFilter = settingsFilter
            when (settingsFilter){
                is LutFilter ->{
                    // A null bitmap leaves the previously uploaded table in lutTexture.
                    settingsFilter.bitmap?.let { lutTexture.setBitmap(it) }
                }
                is AnimatedFilter -> {

                }
                is DuotoneFilter -> {

                }
                else -> {
                    // Resetting to null makes an unsupported filter fall through to returning the
                    // source below. Because null differs from that filter, this branch runs again
                    // on every call.
                    currentFilter = null
                }
            }
        }

        if (currentFilter == null) {
            return sourceTexture
        }

        frameBufferTexture.prepareFor(sourceTexture)
        try {
            frameBufferTexture.bindFrameBuffer(0, true)

            when (val filter = currentFilter) {
                is LutFilter -> {
                    lutProgram.use()
                    lutProgram.setLutTexture(lutTexture)
                    // Texture size and tile counts are passed so the program can address the tiled
                    // table inside the LUT image.
                    lutProgram.setTextureSize(filter.getTextureSize())
                    lutProgram.setHorizontalTileCount(filter.horizontalTileCount)
                    lutProgram.setVerticalTileCount(filter.verticalTileCount)
                    lutProgram.setIntensity(filterSettings.filterIntensity)
                    lutProgram.setImage(sourceTexture)
                    lutProgram.draw()
                }
                is DuotoneFilter -> {
                    duoToneProgram.use()
                    duoToneProgram.setLightColor(filter.lightColor)
                    duoToneProgram.setDarkColor(filter.darkColor)
                    duoToneProgram.setIntensity(filterSettings.filterIntensity)
                    duoToneProgram.bindImage(sourceTexture)
                    duoToneProgram.draw()
                }
                is AnimatedFilter -> {
                    hatchProgram.use()
                    // delta scales with the shorter request side. For example, a 1920x1080 request
                    // gives 1080 / 60 = 18.
                    GLES20.glUniform1f(hatchProgram.getLocation("delta"), Math.min(requested.width, requested.height) / 60f)
                    GLES20.glUniform1f(hatchProgram.getLocation("width"), requested.width.toFloat())
                    GLES20.glUniform1f(hatchProgram.getLocation("height"), requested.height.toFloat())
                    // The source is bound on texture unit 0 for the u_image sampler.
                    sourceTexture.bindTexture(hatchProgram.getLocation("u_image"), GLES20.GL_TEXTURE0)
                    hatchProgram.draw()
                }
            }
        } finally {
            // This unbinds the framebuffer even when a program call throws.
            frameBufferTexture.unbindFrameBuffer()
        }

        // The same framebuffer texture is returned on each filtered call, and its contents are
        // replaced by the next one.
        return frameBufferTexture
    }
}
