/*
 * Hands out row alignments from one shared seeded generator, so every pick advances the same
 * sequence.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import ly.img.android.pesdk.backend.random.SeededRandom

/** Picks a row alignment (left, centre or right) at random for the designs whose rows vary their alignment. */
object TextDesignRandomAlign {

    private val random = SeededRandom()

    private val aligns = arrayOf(Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT)

    /**
     * floorMod keeps the index in 0..2 for any draw.
     */
    fun pickAlign(): Paint.Align = aligns[Math.floorMod(random.nextInt(aligns.size), aligns.size)]
}
