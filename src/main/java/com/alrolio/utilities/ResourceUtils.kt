/*
 * Resolves the string by name at runtime with getIdentifier, so a build that lacks it still
 * compiles; an id of 0 means it is absent.
 */
package com.alrolio.utilities

import android.content.Context

/**
 * The app's string resource with the given name, or [defaultValue] when the build defines none.
 */
fun getStringByName(context: Context, name: String, defaultValue: String?): String? {
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id == 0) defaultValue else context.getString(id)
}
