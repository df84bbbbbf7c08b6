package ly.img.android.pesdk.backend.random

/**
 * A wrapper class for to add seed-able random picking algorithm for a give ranges
 *
 * @see RandomSeedable
 * @see SeededRandom
 */

class RangeRandom(private val rangeProvider: () -> IntRange) : RandomSeedable {

  private val generator = SeededRandom()

  override fun setSeed(seed: Long) {
    generator.seed = seed
  }

  fun pick(): Int {
    val list = rangeProvider()
    // The range is fetched again on every pick; an empty range gives a bound of 0 or less.
    return generator.nextIntInRange(list)
  }
}
