/*
 * Gson adapter that writes each Bundle value with gson by its runtime class and reads values back
 * by JSON token type. The round trip is not exact: whole numbers come back as Long, arrays as
 * their JSON text and nulls as null Strings.
 */
package com.alrolio.notifications.utils

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Writes a Bundle as a JSON object of its keys (nested bundles as nested objects) and reads one
 * back: strings, numbers, booleans and nested objects.
 */
class BundleTypeAdapter(private val gson: Gson) : TypeAdapter<Bundle>() {

    override fun write(out: JsonWriter, bundle: Bundle?) {
        if (bundle == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        for (key in bundle.keySet()) {
            out.name(key)
            @Suppress("DEPRECATION")
            val value = bundle.get(key)
            if (value == null) {
                out.nullValue()
            } else {
                // Each value is serialized with its own runtime class rather than a declared type,
                // since Bundle values are untyped.
                gson.toJson(value, value.javaClass, out)
            }
        }
        out.endObject()
    }

    override fun read(reader: JsonReader): Bundle? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val bundle = Bundle()
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    // A JSON null always comes back as a null String, whatever type it was written
                    // from.
                    bundle.putString(key, null)
                }
                JsonToken.BOOLEAN -> bundle.putBoolean(key, reader.nextBoolean())
                JsonToken.NUMBER -> {
                    // Reading the number as text avoids losing precision before the type is
                    // chosen. For example, "42" fits a Long and is stored with putLong, so an Int
                    // written as 42 reads back as Long 42. "1.5" fails toLongOrNull and is stored
                    // as the Double 1.5.
                    val number = reader.nextString()
                    number.toLongOrNull()?.let { bundle.putLong(key, it) } ?: bundle.putDouble(key, number.toDouble())
                }
                // The recursive call consumes the nested object's begin and end tokens, so objects
                // can nest to any depth.
                JsonToken.BEGIN_OBJECT -> bundle.putBundle(key, read(reader))
                // Arrays are kept as their JSON text; for example, [1,2] becomes the String
                // "[1,2]".
                JsonToken.BEGIN_ARRAY -> bundle.putString(key, gson.toJson(gson.fromJson<JsonElement>(reader, JsonElement::class.java)))
                else -> bundle.putString(key, reader.nextString())
            }
        }
        reader.endObject()
        return bundle
    }
}
