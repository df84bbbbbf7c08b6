/*
 * Clears one rectangle of the draw target. set stores the rectangle in top-down pixel coordinates,
 * enable turns it into a GL scissor box and clears it to the colour shared by all instances, and
 * disable ends the scissor.
 */
package ly.img.android.opengl.canvas

import android.graphics.Rect
import android.opengl.GLES20

/**
 * Clears a rectangle of the current draw target with the clear colour: the scissor test limits
 * glClear (and later draws, until [disable]) to that rectangle.
 */
class GlClearScissor {

    val rect = Rect()

    fun set(left: Int, top: Int, right: Int, bottom: Int) {
        rect.set(left, top, right, bottom)
    }

    /** Enables the scissor on [rect] (GL y runs from the bottom of a target [targetHeight] high). */
    @JvmOverloads
    fun enable(targetHeight: Int = rect.bottom, clear: Boolean = true) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        // GL boxes start at the bottom left, so y is flipped. A rect from 0,10 to 50,30 on a
        // target 100 high gives a 50 by 20 box at y 70, and the default target height rect.bottom
        // puts the box at y 0.
        GLES20.glScissor(rect.left, targetHeight - rect.bottom, rect.width(), rect.height())
        if (clear) {
            GLES20.glClearColor(red, green, blue, alpha)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }

    companion object {
        /**
         * These are companion fields, so setColor changes the clear colour for every instance; the
         * default is all components 0.
         */
        private var red = 0f
        private var green = 0f
        private var blue = 0f
        private var alpha = 0f

        /** The colour areas are cleared to (components 0..1). */
        @JvmStatic
        fun setColor(red: Float, green: Float, blue: Float, alpha: Float) {
            this.red = red
            this.green = green
            this.blue = blue
            this.alpha = alpha
        }
    }
}
