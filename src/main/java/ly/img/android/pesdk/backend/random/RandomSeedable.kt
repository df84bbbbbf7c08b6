/*
 * Lets seeded random sources be reset so they replay their draws.
 */
package ly.img.android.pesdk.backend.random

/** A random source whose sequence is fixed by a seed (the same seed gives the same draws). */
interface RandomSeedable {
    fun setSeed(seed: Long)
}
