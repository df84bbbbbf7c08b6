/*
 * Holds a two-part version, orders it by major and then minor, and prints it with a zero patch
 * part, for example 2.1.0.
 */
package ly.img.android.pesdk.backend.model.config

class SemVersion(val major:Int,val minor:Int) : Comparable<SemVersion> {

  constructor(): this(0,0)

  /**
   * Returns 1, 0 or -1. For example, 2.1 against 2.3 has equal majors and a smaller minor, so it
   * returns -1.
   */
  override fun compareTo(other: SemVersion): Int {
    if (major >= other.major) {
      if (major > other.major) {
        return 1
      } else {
        if(minor >= other.minor) {
          return if(minor > other.minor) {
            1
          } else {
            0
          }
        }
      }
    }
    return -1
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    } else if (SemVersion::class.java == other?.javaClass) {
      other as SemVersion
      return major ==  other.major && minor == other.minor
    }

    return false
  }

  override fun hashCode(): Int {
    return (major * 31 + minor) * 31
  }

  override fun toString(): String {
    return "$major.$minor.0"
  }

  companion object {
    private val VALIDATION_REGEX = "([0-9]+)[.]?([0-9]*)[.]?([0-9]*)".toRegex()
  }

}
