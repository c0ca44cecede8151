package com.belrazo.binder.model.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONUtils {

    private JSONUtils() {
    }

    public static JSONObject emptyJSONObject() {
        return new JSONObject();
    }

    /** Never null: a missing key, or a null json, gives an empty array. */
    public static JSONArray optJSONArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** Never null: a missing key, or a null json, gives an empty object. */
    public static JSONObject optJSONObject(JSONObject json, String key) {
        JSONObject object = json == null ? null : json.optJSONObject(key);
        return object == null ? emptyJSONObject() : object;
    }
}
