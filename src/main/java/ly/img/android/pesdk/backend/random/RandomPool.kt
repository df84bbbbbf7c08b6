/*
 * Adds a seedable source to the pool and returns it for chaining.
 */
package ly.img.android.pesdk.backend.random

fun <T : RandomSeedable> T.addToPool(pool: HashSet<RandomSeedable>): T {
  pool.add(this)
  return this
}
