/*
 * Works like LazySingleton, but its constructor takes an argument; only the argument of the call
 * that creates the value is used.
 */
package com.alrolio.utilities

open class SingletonWithArg<T, A>(private val constructor: (A) -> T) {
    @Volatile private var instance: T? = null

    // Double-checked locking on the shared singleton lock
    fun getInstance(arg: A): T {
        // Once the value exists, later calls return it and their arg is ignored.
        if (instance != null) return instance!!
        return synchronized(SingletonLock.lock) {
            if (instance == null) {
                instance = constructor(arg)
            }
            instance!!
        }
    }
}
