/*
 * Keys an event by the NoValue marker or by a wrapped value that compares and hashes by that value
 * alone.
 */
package ly.img.android.pesdk.backend.model.state.manager

sealed interface EventKey {
    object NoValue : EventKey
    class EventValue(val value: Any?) : EventKey {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is EventValue) {
                return false
            }
            if (value != other.value) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // Null hashes to 0, so two wrappers of null are equal and hash alike.
            return value?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Value(value=$value)"
        }
    }
}
