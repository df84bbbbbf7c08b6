/*
 * Reads a named field reflectively without regard to its visibility.
 */
package com.alrolio.nativecomponents.scaleview.utils

object ReflectionUtils {
    /** Reads a field declared by the object's class or one of its superclasses, private or not. */
    fun getDeclaredField(obj: Any, fieldName: String): Any? {
        var clazz: Class<*>? = obj.javaClass
        // The walk goes from the runtime class up through each superclass. The first class that
        // declares the name wins, so a subclass field hides one of the same name above it.
        while (clazz != null) {
            try {
                val field = clazz.getDeclaredField(fieldName)
                field.isAccessible = true
                return field.get(obj)
            } catch (e: NoSuchFieldException) {
                clazz = clazz.superclass
            }
        }
        // Thrown when no class up to Object declares the field.
        throw NoSuchFieldException(fieldName)
    }
}
