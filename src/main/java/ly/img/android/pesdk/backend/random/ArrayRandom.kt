/*
 * Returns a seeded pseudo-random element of the array that the provider supplies afresh on each
 * pick.
 */
package ly.img.android.pesdk.backend.random

class ArrayRandom<T: Any>(private val listProvider: () -> Array<T>) : RandomSeedable {

  private val generator = SeededRandom()

  override fun setSeed(seed: Long) {
    generator.seed = seed
  }

  fun pick(): T {
    val list = listProvider()
    return list[generator.nextInt(list.size)]
  }
}
