package ly.img.android.pesdk.backend.random

/**
 * A wrapper class for to add seed-able random picking algorithm for a give list
 *
 * @see RandomSeedable
 * @see SeededRandom
 */
class ListRandom<T: Any>(private val listProvider: () -> List<T>) : RandomSeedable {

  private val generator = SeededRandom()

  override fun setSeed(seed: Long) {
    generator.seed = seed
  }

  fun pick(): T {
    val list = listProvider()
    // The list is fetched again on every pick, so it may change between calls; an empty list makes
    // nextInt fail on a zero bound.
    return list[generator.nextInt(list.size)]
  }
}
