/*
 * Carries one Capture property between JSON and Java, keyed by its type code. fromJson puts the
 * value into the single field that matches the type, and toJson writes it back from that same
 * field, so a property that is read and then written keeps its shape. SocketCamEngine reads the
 * trigger's byteValue and the dataSource object, and builds its replies with the public
 * constructor. The constructor stores the references it is given.
 */
package com.belvomex.capture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Capture property: its id, the type of its value and the value, held in the field of that type.
 * On the wire it is {"id": id, "type": type, "value": value}; type 0 and 1 carry no value.
 */
public final class Settings2 {
    /**
     * No type 8 is defined, so types 8 and 9, like any unknown type, take the default branch in
     * both directions.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_NOT_APPLICABLE = 1;
    public static final int TYPE_BYTE = 2;
    public static final int TYPE_ULONG = 3;
    public static final int TYPE_ARRAY = 4;
    public static final int TYPE_STRING = 5;
    public static final int TYPE_VERSION = 6;
    public static final int TYPE_DATA_SOURCE = 7;
    public static final int TYPE_OBJECT = 9;

    public final int id;
    public final int type;
    /**
     * After fromJson, at most one of these value fields is non-null: the one matching type.
     */
    public final Long longValue;
    public final Byte byteValue;
    public final byte[] arrayValue;
    /** The string value (the SocketCam token for the token property). */
    public final String token;
    public final JSONObject version;
    /** Data source: {"id": symbology id, "status": 0 disabled / 1 enabled, "name": name}. */
    public final JSONObject dataSource;
    public final Object objectValue;

    public Settings2(int id, int type, Long longValue, Byte byteValue, byte[] arrayValue, String token,
                     JSONObject version, JSONObject dataSource, Object objectValue) {
        this.id = id;
        this.type = type;
        this.longValue = longValue;
        this.byteValue = byteValue;
        this.arrayValue = arrayValue;
        this.token = token;
        this.version = version;
        this.dataSource = dataSource;
        this.objectValue = objectValue;
    }

    /**
     * Reads a property as Capture sends it. A value of another kind than its type leaves the field
     * null.
     */
    public static Settings2 fromJson(JSONObject json) {
        // A missing id or type reads as 0, so a property without a type is TYPE_NONE and its raw
        // value lands in objectValue.
        int id = json.optInt("id");
        int type = json.optInt("type");
        Object value = json.opt("value");
        Long longValue = null;
        Byte byteValue = null;
        byte[] arrayValue = null;
        String token = null;
        JSONObject version = null;
        JSONObject dataSource = null;
        Object objectValue = null;
        switch (type) {
            case TYPE_BYTE:
                // Numbers are narrowed with byteValue, e.g. 5 stays 5; a non-number leaves
                // byteValue null.
                if (value instanceof Number) byteValue = ((Number) value).byteValue();
                break;
            case TYPE_ULONG:
                if (value instanceof Number) longValue = ((Number) value).longValue();
                break;
            case TYPE_ARRAY:
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    arrayValue = new byte[array.length()];
                    for (int i = 0; i < arrayValue.length; i++) {
                        // A non-numeric element reads as 0, and numbers keep their low 8 bits,
                        // e.g. 255 becomes (byte) -1.
                        arrayValue[i] = (byte) array.optInt(i);
                    }
                }
                break;
            case TYPE_STRING:
                if (value instanceof String) token = (String) value;
                break;
            case TYPE_VERSION:
                if (value instanceof JSONObject) version = (JSONObject) value;
                break;
            case TYPE_DATA_SOURCE:
                if (value instanceof JSONObject) dataSource = (JSONObject) value;
                break;
            default:
                // Types 0, 1, 8, 9 and unknown types keep the raw value as it came.
                objectValue = value;
                break;
        }
        return new Settings2(id, type, longValue, byteValue, arrayValue, token, version, dataSource, objectValue);
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        switch (type) {
            case TYPE_BYTE:
                // Through org.json, put with a null value removes the key, so a null field gives
                // JSON with only id and type.
                json.put("value", byteValue == null ? null : Integer.valueOf(byteValue));
                break;
            case TYPE_ULONG:
                json.put("value", longValue);
                break;
            case TYPE_ARRAY:
                if (arrayValue != null) {
                    JSONArray array = new JSONArray();
                    for (byte b : arrayValue) {
                        // The & 0xff writes each byte unsigned, so (byte) -1 goes back out as 255,
                        // matching what fromJson read.
                        array.put(b & 0xff);
                    }
                    json.put("value", array);
                }
                break;
            case TYPE_STRING:
                json.put("value", token);
                break;
            case TYPE_VERSION:
                json.put("value", version);
                break;
            case TYPE_DATA_SOURCE:
                json.put("value", dataSource);
                break;
            default:
                json.put("value", objectValue);
                break;
        }
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // This fallback keeps toString from throwing when toJson fails.
            return "Settings2{id=" + id + ", type=" + type + "}";
        }
    }
}
