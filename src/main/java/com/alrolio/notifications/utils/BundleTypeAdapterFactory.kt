/*
 * Lets Gson convert Bundle values, including subclasses of Bundle, through BundleTypeAdapter.
 */
package com.alrolio.notifications.utils

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

class BundleTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>?): TypeAdapter<T>? = when {
        // Returning null tells Gson this factory does not handle the type, so Gson asks its other
        // adapters.
        type == null || !Bundle::class.java.isAssignableFrom(type.rawType) -> null
        else -> BundleTypeAdapter(gson) as TypeAdapter<T>
    }

}
