package ly.img.android.pesdk.backend.random

/**
 * Simple simple lcg seed random generator
 * It's not tread safe!
 */
class SeededRandom(
  @JvmField var seed: Long = System.nanoTime()
) : RandomSeedable {
  override fun setSeed(seed: Long) {
    this.seed = seed
  }

  // Standard Minimal Random Number generator
  // Park & Miller
  fun nextInt(bound: Int): Int {
    val intSeed = seed.toInt()
    fun nextInt(): Int {
      val div = (intSeed / 127773)
      var tmp = 16807 * (intSeed % 127773) - 2836 * div
      // Schrage's method keeps 16807 * seed from overflowing Int; a non-positive result is folded
      // back into the 1..2^31-2 range.
      if (tmp <= 0) tmp += 2147483647
      if (tmp == -1) tmp = 2147483646
      seed = tmp.toLong()
      return tmp
    }
    val nextInt = nextInt()
    // The result has the sign of the seed, so a negative seed can give a negative index; a bound
    // of 0 throws ArithmeticException.
    return (nextInt % bound)
  }

  fun nextIntInRange(range: IntRange): Int {
    val first = range.first
    // The range is inclusive, so 0..3 asks for a bound of 4 and yields 0 to 3.
    return first + nextInt(range.last - first + 1)
  }
}
