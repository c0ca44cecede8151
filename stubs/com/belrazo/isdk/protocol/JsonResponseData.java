// Stand-in for the binder SDK core (and the server behind it), which can't be had here:
// one node of a response's JSON, read by key.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class JsonResponseData {
    private final JSONObject mJson;

    public JsonResponseData(JSONObject json) {
        mJson = json != null ? json : new JSONObject();
    }

    /** Rows of an array of objects under key; null when the key holds no array. */
    public List<JsonResponseData> datasWithKey(String key) {
        JSONArray arr = mJson.optJSONArray(key);
        if (arr == null) {
            return null;
        }
        List<JsonResponseData> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) {
                list.add(new JsonResponseData(o));
            }
        }
        return list;
    }

    /** The object under key; null when the key holds no object. */
    public JsonResponseData dataWithKey(String key) {
        JSONObject o = mJson.optJSONObject(key);
        return o == null ? null : new JsonResponseData(o);
    }

    /** The value under key as text ("" when missing; an object or array gives its JSON text). */
    public String stringValueWithKey(String key) {
        Object v = mJson.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    public int intValueWithKey(String key) {
        return mJson.optInt(key, 0);
    }

    public long longValueWithKey(String key) {
        return mJson.optLong(key, 0);
    }

    public double doubleValueWithKey(String key) {
        return mJson.optDouble(key, 0);
    }

    public boolean hasKey(String key) {
        return mJson.has(key);
    }

    public Collection<String> getKeys() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = mJson.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
