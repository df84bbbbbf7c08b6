/*
 * Holds one immutable event and writes it as {id, type, value}. SocketCamEngine builds it with
 * EVENT_DECODED_DATA, EVENT_TYPE_DECODED_DATA and the scan JSON as the value.
 */
package com.belvomex.capture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event a SocketCam device sends to Capture with troynotifyevent: its id, the type of its value
 * and the value (a JSONObject for decoded data, a number for a byte or ulong).
 */
public final class TroyEvent {
    public final int id;
    public final int type;
    public final Object value;

    public TroyEvent(int id, int type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        // The value is put as given; a null value leaves the "value" key out, because org.json
        // removes a key on a null put.
        json.put("value", value);
        return json;
    }

    @Override
    public String toString() {
        return "TroyEvent{id=" + id + ", type=" + type + ", value=" + value + "}";
    }
}
