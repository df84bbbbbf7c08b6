/*
 * Uploads six tone values as float uniforms through property setters. Each assignment stores the
 * value, looks up the uniform on the first call through the uniform helper and keeps that location
 * for the next one. Because glUniform writes to the program in use, assign these only while this
 * program is in use.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource

/**
 * Locations and uniform setters of the tone adjustment program ([ToneAdjustProgram]): each
 * setter looks its uniform up on first use (-1 = not looked up yet) and uploads the value.
 */
abstract class ShaderProgram(vertexShader: ShaderSource, fragmentShader: FragmentShader) :
    GlProgram(vertexShader, fragmentShader) {

    /**
     * No setter here fills firstLocation, imageLocation, colorMatrixLocation or
     * colorOffsetLocation; resetHandles still clears them with the rest.
     */
    var firstLocation = -1
    var imageLocation = -1
    var blacksLocation = -1
    var whitesLocation = -1
    var temperatureLocation = -1
    var gammaLocation = -1
    var shadowsLocation = -1
    var highlightsLocation = -1
    var colorMatrixLocation = -1
    var colorOffsetLocation = -1

    /**
     * Property values are kept and only locations reset, so nothing is uploaded again until each
     * property is next assigned.
     */
    override fun resetHandles() {
        firstLocation = -1
        imageLocation = -1
        blacksLocation = -1
        whitesLocation = -1
        temperatureLocation = -1
        gammaLocation = -1
        shadowsLocation = -1
        highlightsLocation = -1
        colorMatrixLocation = -1
        colorOffsetLocation = -1
    }

    private fun uniform(location: Int, name: String, value: Float): Int {
        val resolved = if (location == -1) getUniformLocation(name) else location
        GLES20.glUniform1f(resolved, value)
        return resolved
    }

    /**
     * Initial values go straight into the backing field without running the setter, so nothing is
     * uploaded before the first assignment; gamma starts at 1, the rest at 0.
     */
    var blacks: Float = 0f
        set(value) {
            field = value
            blacksLocation = uniform(blacksLocation, "u_blacks", value)
        }

    var whites: Float = 0f
        set(value) {
            field = value
            whitesLocation = uniform(whitesLocation, "u_whites", value)
        }

    var temperature: Float = 0f
        set(value) {
            field = value
            temperatureLocation = uniform(temperatureLocation, "u_temperature", value)
        }

    var gamma: Float = 1f
        set(value) {
            field = value
            gammaLocation = uniform(gammaLocation, "u_gamma", value)
        }

    var shadows: Float = 0f
        set(value) {
            field = value
            shadowsLocation = uniform(shadowsLocation, "u_shadows", value)
        }

    var highlights: Float = 0f
        set(value) {
            field = value
            highlightsLocation = uniform(highlightsLocation, "u_highlights", value)
        }
}
