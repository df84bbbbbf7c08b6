/*
 * Applies the filter chosen in FilterSettings to the preview image and renders the result into its
 * own frame buffer. bindStateHandler and init must run before render, because they fill the
 * lateinit settings, programs, shape and textures. On each render the current filter value is
 * compared with the stored one. LUT, animated and duotone filters are stored and mark the
 * operation dirty, while any other value clears the stored filter. While dirty, the input is drawn
 * through the matching program into frameBuffer. render returns frameBuffer when a filter is
 * stored and passes the input through otherwise.
 */
package ly.img.android.pesdk.backend.operator.preview

import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.textures.GlBitmapTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.filter.AnimatedFilter
import ly.img.android.pesdk.backend.filter.DuotoneFilter
import ly.img.android.pesdk.backend.filter.Filter
import ly.img.android.pesdk.backend.filter.LutFilter
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.DuotoneProgram
import ly.img.android.pesdk.backend.opengl.programs.OneSlotProgram
import ly.img.android.pesdk.backend.opengl.programs.SingleTextureProgram
import ly.img.android.pesdk.utils.MathUtils

open class GlFilterOperation : PreviewOperation() {

    /** Internal filter reference */
    var filter: Filter? = null
    lateinit var lutTexture: GlBitmapTexture

    lateinit var duotoneProgram: DuotoneProgram
    lateinit var lutProgram: OneSlotProgram
    lateinit var animatedProgram: SingleTextureProgram
    lateinit var drawShape: GlShape

    /**
     * Holds the filtered result that render returns whenever a filter is stored; it is redrawn
     * only while dirty is set.
     */
    lateinit var frameBuffer: GlFrameBufferTexture

    lateinit var filterSettings: FilterSettings

    public final override fun bindStateHandler(stateHandler: StateHandler) {
        filterSettings = stateHandler.getSettingsModel(FilterSettings::class.java)
    }

    final override fun init() {
        drawShape = GlShape(GlShape.FULL_QUAD_VERTICES, true)
        lutProgram = OneSlotProgram()
        animatedProgram = SingleTextureProgram()
        duotoneProgram = DuotoneProgram()
        lutTexture = GlBitmapTexture()
        // Nearest filtering reads single LUT texels without blending neighbouring entries, and
        // clamping keeps edge lookups inside the texture.
        lutTexture.setFilterAndWrap(
            minFilter = GLES20.GL_NEAREST,
            magFilter = GLES20.GL_NEAREST,
            clampS = GLES20.GL_CLAMP_TO_EDGE,
            clampT = GLES20.GL_CLAMP_TO_EDGE
        )
        // Sized from width and height at init. prepareFor later adapts it to each input texture.
        frameBuffer = GlFrameBufferTexture(width, height)
        frameBuffer.setFilterAndWrap(
            minFilter = GLES20.GL_NEAREST,
            magFilter = GLES20.GL_LINEAR,
            clampS = GLES20.GL_CLAMP_TO_EDGE,
            clampT = GLES20.GL_CLAMP_TO_EDGE
        )
    }

    final override fun render(input: GlTexture?): GlTexture? {
        // A null input throws NullPointerException here.
        val texture = input!!
        val newFilter = filterSettings.filterValue
        val currentFilter = filter
        // check if a filter was canged
        if (currentFilter == null || currentFilter != newFilter) {
            when (newFilter) {
                is LutFilter -> {
                    filter = newFilter
                    // When getLutBitmap returns null, the texture keeps its previous bitmap, but
                    // the operation is still marked dirty.
                    newFilter.getLutBitmap()?.let { lutTexture.setBitmap(it) }
                    flagAsDirty()
                }
                else -> if (newFilter is AnimatedFilter || newFilter is DuotoneFilter) {
                    filter = newFilter
                    flagAsDirty()
                } else {
                    // Any other filter value clears the reference, so render returns the input
                    // unchanged.
                    filter = null
                }
            }
        }

        if (dirty) {
            frameBuffer.prepareFor(texture)

            val filter = filter
            if (filter is LutFilter) {
                frameBuffer.startRecord()

                // Tells the program whether the input is an external texture; this is done before
                // drawShape.enable.
                lutProgram.setExternalInput(texture.isExternalTexture())

                drawShape.enable(lutProgram)

                // Texture size and tile counts describe how the LUT image is laid out. Intensity
                // is passed straight from the settings, unlike the duotone branch, which remaps
                // it.
                lutProgram.setTextureSize(filter.getTextureSize())
                lutProgram.setHorizontalTileCount(filter.horizontalTileCount)
                lutProgram.setVerticalTileCount(filter.verticalTileCount)
                lutProgram.setIntensity(filterSettings.filterIntensity)
                lutProgram.setImage(texture)


                lutProgram.setLutTexture(lutTexture)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

                drawShape.disable()

                frameBuffer.stopRecord()

            } else if (filter is AnimatedFilter) {
                frameBuffer.startRecord()

                drawShape.enable(animatedProgram)


                // Init the program with the needed textures and values
                @Suppress("MagicNumber")
                val delta = (Math.min(width, height) / 60).toFloat()
                // Locations are cached in the program's numbered slots: delta in the third, width
                // in the fifth, height in the fourth and u_image in the second.
                if (animatedProgram.thirdLocation == -1)
                    animatedProgram.thirdLocation = animatedProgram.getLocation("delta")
                GLES20.glUniform1f(animatedProgram.thirdLocation, delta)


                // These locals shadow the width and height properties only to pass them as floats.
                val width = width.toFloat()
                if (animatedProgram.fifthLocation == -1)
                    animatedProgram.fifthLocation = animatedProgram.getLocation("width")
                GLES20.glUniform1f(animatedProgram.fifthLocation, width)


                val height = height.toFloat()
                if (animatedProgram.fourthLocation == -1)
                    animatedProgram.fourthLocation = animatedProgram.getLocation("height")
                GLES20.glUniform1f(animatedProgram.fourthLocation, height)


                if (animatedProgram.secondLocation == -1)
                    animatedProgram.secondLocation = animatedProgram.getLocation("u_image")
                // Binds the input on texture unit 0 and points u_image at it.
                texture.bindTexture(animatedProgram.secondLocation, GLES20.GL_TEXTURE0)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

                drawShape.disable()

                frameBuffer.stopRecord()

            } else if (filter is DuotoneFilter) {
                frameBuffer.startRecord()

                duotoneProgram.setExternalInput(texture.isExternalTexture())

                drawShape.enable(duotoneProgram)

                // Maps the 0..1 intensity from the settings onto the -1..1 range passed to the
                // duotone program.
                val normalisedIntensity = MathUtils.mapRange(filterSettings.filterIntensity, 0f, 1f, -1f, 1f)
                duotoneProgram.setIntensity(normalisedIntensity)


                // Each channel is scaled to 0..1: a light color of 0xFF336699 gives r 51/255 =
                // 0.2, g 0.4, b 0.6 and alpha 1.
                var color: Int = filter.lightColor

                val r = Color.red(color)/255f
                val g = Color.green(color)/255f
                val b = Color.blue(color)/255f
                val a = Color.alpha(color)/255f

                // u_light is cached in the fourth slot and u_dark in the third.
                if (duotoneProgram.fourthLocation == -1)
                    duotoneProgram.fourthLocation = duotoneProgram.getLocation("u_light")
                GLES20.glUniform4f(duotoneProgram.fourthLocation, r,g,b,a)

                color = filter.darkColor

                val r2 = Color.red(color)/255f
                val g2 = Color.green(color)/255f
                val b2 = Color.blue(color)/255f
                val a2 = Color.alpha(color)/255f

                if (duotoneProgram.thirdLocation == -1)
                    duotoneProgram.thirdLocation = duotoneProgram.getLocation("u_dark")
                GLES20.glUniform4f(duotoneProgram.thirdLocation, r2,g2,b2,a2)


                duotoneProgram.bindImage(texture)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

                drawShape.disable()

                frameBuffer.stopRecord()

            }
        }
        // Pass the input through when no filter is active
        return if (this.filter != null) frameBuffer else texture
    }

    /**
     * Sets dirty so the next render redraws frameBuffer with the stored filter.
     */
    fun flagAsDirty() {
        dirty = true
        if (outputTexture != null) {
        }
    }
}
