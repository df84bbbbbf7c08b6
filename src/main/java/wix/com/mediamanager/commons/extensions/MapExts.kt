/*
 * Converts Kotlin maps and lists into React Native bridge WritableMap and WritableArray values,
 * recursing through lists of maps so nested structures can cross the bridge.
 */
package wix.com.mediamanager.commons.extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

internal fun Map<String, Any>.toWritableMap(): WritableMap {
    val map: WritableMap = Arguments.createMap()
    // Float and Double values are written as strings and Long as a double, so 1.5f arrives in JS
    // as "1.5". Nulls and values of any unlisted type are skipped without error. A List value is
    // treated as a list of maps and converted recursively.
    keys.forEach { key ->
        when (val currentVal = this[key]){
            is Int -> { map.putInt(key, currentVal) }
            is Float -> { map.putString(key, currentVal.toString()) }
            is Double -> { map.putString(key, currentVal.toString()) }
            is Long -> { map.putDouble(key, currentVal.toDouble()) }
            is Boolean -> { map.putBoolean(key, currentVal) }
            is String -> { map.putString(key, currentVal) }
            is WritableArray -> { map.putArray(key, currentVal) }
            is WritableMap -> { map.putMap(key, currentVal) }
            is List<*> -> { map.putArray(key, (currentVal as List<Map<String, Any>>).toWritableArray()) }
        }
    }

    return map
}

internal fun List<Any>.toReactStringArray(): WritableArray {
    val array: WritableArray = Arguments.createArray()
    for (element in this) {
        // Each element is pushed as its toString() text, so 42 becomes "42".
        array.pushString(element.toString())
    }
    return array
}

internal fun <T : Map<String, Any>> List<T>.toWritableArray(): WritableArray {
    val arr = Arguments.createArray()

    for (map in this) {
        arr.pushMap(map.toWritableMap())
    }

    return arr
}
