/*
 * Holds a JSONObject in a single final field so it can be passed around as one value.
 */
package com.belvomex.helpers;

import org.json.JSONObject;

public final class JsonHolder {
    public final JSONObject json;

    public JsonHolder(JSONObject json) {
        this.json = json;
    }
}
