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
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone
import ly.img.android.pesdk.backend.opengl.programs.GlProgramHatch

/**
 * Applies the current LUT, duotone or animated hatch filter, or passes the source through when
 * none applies.
 */
class RoxFilterOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val lutProgram by setupInit { GlProgram3DLut() }
    private val hatchProgram by setupInit { GlProgramHatch() }
    private val duoToneProgram by setupInit { GlProgramDuoTone() }
    private val frameBufferTexture by setupInit {
        GlFrameBufferTexture(1, 1).apply {
            setParameters(
                GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
            )
        }
    }
    private val lutTexture by setupInit {
        GlImageTexture().apply {
            // Nearest sampling keeps LUT cells from being blended with their neighbours when
            // sampled.
            setParameters(GLES20.GL_NEAREST, GLES20.GL_NEAREST,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    private var currentFilter: Filter? = null
    private val filterSettings by lazy { stateHandler.getState(FilterSettings::class.java) }

    override fun glSetup(): Boolean {
        // Clearing the cached filter forces the LUT bitmap to be uploaded again into the newly set
        // up texture.
        currentFilter = null
        return super.glSetup()
    }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val sourceTexture = Request2.requestPool[requested].let {
            val texture = requestSourceAsTexture(it)
            it.recycle()
            texture
        }

        val filterSettings = this.filterSettings
        val settingsFilter = filterSettings.filter

        // The filter is compared with the one seen last time, so the LUT bitmap is uploaded once
        // per filter change rather than every frame.
        if (currentFilter != settingsFilter) { // not the same filter we got last time
            currentFilter = settingsFilter
            when (settingsFilter){
                is LutFilter ->{
                    // Only LUT filters need a texture upload; animated and duotone filters keep
                    // their state in the program uniforms set below.
                    lutTexture.setBitmap(settingsFilter.bitmap)
                }
                is AnimatedFilter -> {

                }
                is DuotoneFilter -> {

                }
                else -> {
                    // Any other filter type has no program here, so it is treated as no filter and
                    // the source is returned untouched.
                    currentFilter = null
                }
            }
        }

        // Also reached after an unsupported filter, since currentFilter was reset to null above.
        if (currentFilter == null) {
            return sourceTexture
        }

        frameBufferTexture.setSourceTexture(sourceTexture).use { targetTexture ->
            targetTexture.bindFrameBuffer(0, true)

            when (val filter = currentFilter) {
                is LutFilter -> {
                    lutProgram.bindSourceTexture(sourceTexture.textureId)
                    lutProgram.begin()
                    lutProgram.setLutTexture(lutTexture)
                    lutProgram.setLutSize(filter.lutSize)
                    lutProgram.setLutDepth(filter.lutDepth)
                    lutProgram.setIntensity(filterSettings.filterIntensity)
                    lutProgram.setLutOffset(filter.lutOffset)
                    lutProgram.setImage(sourceTexture)
                    lutProgram.end()
                }
                is DuotoneFilter -> {
                    duoToneProgram.bindSourceTexture(sourceTexture.textureId)
                    duoToneProgram.begin()
                    duoToneProgram.lightColor = filter.lightColor
                    duoToneProgram.darkColor = filter.darkColor
                    duoToneProgram.intensity = filterSettings.filterIntensity
                    duoToneProgram.image = sourceTexture
                    duoToneProgram.end()
                }
                is AnimatedFilter -> {
                    hatchProgram.bindSourceTexture(sourceTexture.textureId)
                    hatchProgram.begin()
                    // Hatch spacing scales with the shorter side, e.g. 1920x1080 gives 1080 / 60 =
                    // 18.
                    hatchProgram.delta = (Math.min(requested.width, requested.height) / 60f)
                    hatchProgram.width = (requested.width)
                    hatchProgram.height = (requested.height)
                    hatchProgram.image = sourceTexture
                    hatchProgram.end()
                }
            }
        }

        return frameBufferTexture
    }
}
