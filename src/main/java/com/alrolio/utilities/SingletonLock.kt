/*
 * One process-wide monitor; all code synchronizing on lock excludes each other.
 */
package com.alrolio.utilities

/**
 * The one lock that LazySingleton and SingletonWithArg take while they build their instance.
 */
object SingletonLock {
    val lock = Any()
}
