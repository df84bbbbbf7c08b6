/*
 * Turns the checked ClassNotFoundException of a by-name lookup into an unchecked
 * NoClassDefFoundError that carries the class name.
 */
package ly.img.android.pesdk.kotlin_extension

/**
 * The class of the given name, loaded; an optional part of the editor that is not there throws
 * [NoClassDefFoundError], as a use of the missing class itself would.
 */
fun loadedClass(className: String): Class<*> = try {
    Class.forName(className)
} catch (e: ClassNotFoundException) {
    throw NoClassDefFoundError(className)
}
