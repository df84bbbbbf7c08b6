/*
 * Creates the value on the first getInstance call and returns it afterward; creation runs under
 * SingletonLock.lock, which SingletonWithArg also takes.
 */
package com.alrolio.utilities

open class LazySingleton<T>(private val constructor: () -> T) {
    @Volatile private var instance: T? = null

    // Double-checked locking on the shared singleton lock
    fun getInstance(): T {
        if (instance != null) return instance!!
        return synchronized(SingletonLock.lock) {
            // Rechecked under the lock so two racing threads create only one value.
            if (instance == null) {
                instance = constructor()
            }
            instance!!
        }
    }
}
