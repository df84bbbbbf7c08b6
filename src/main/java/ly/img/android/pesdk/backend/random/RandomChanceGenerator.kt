/*
 * Gives seeded yes/no draws: setSeed from RandomSeedable replays the same sequence, and the
 * constructor's limit sets how rarely true comes up.
 */
package ly.img.android.pesdk.backend.random

/**
 * A seeded yes/no chance: [nextBoolean] is true for one draw out of [limit] + 1 (limit 1: one in
 * two, limit 2: one in three). Readable form of the shrunk random.b.
 */
class RandomChanceGenerator(private val limit: Int) : RandomSeedable {

    private val generator = SeededRandom(0)

    override fun setSeed(seed: Long) {
        generator.seed = seed
    }

    fun nextBoolean(): Boolean = generator.nextInt(limit + 1) >= limit
}
