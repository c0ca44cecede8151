// Stand-in for the binder SDK core (and the server behind it), which can't be had here:
// a request to the core, a type with an object, an item, data items, options and filters.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JsonRequest {
    private final String mType;
    private String mRequestId;
    private String mObjectId;
    private String mItemId;
    private boolean mSubscribe;
    private final JSONObject mData = new JSONObject();
    private final JSONObject mOptions = new JSONObject();
    private final List<String> mFilters = new ArrayList<>();

    public JsonRequest(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    public void setSubscribe(boolean subscribe) {
        mSubscribe = subscribe;
    }

    public void addDataItem(String key, Object value) {
        put(mData, key, value);
    }

    public void addOptionItem(String key, Object value) {
        put(mOptions, key, value);
    }

    public void addFilter(String filter) {
        mFilters.add(filter);
    }

    /** Adds every entry of a map (or JSONObject) as a data item. */
    public <T> void setData(T data) {
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                addDataItem(String.valueOf(e.getKey()), e.getValue());
            }
        } else if (data instanceof JSONObject) {
            JSONObject o = (JSONObject) data;
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                addDataItem(k, o.opt(k));
            }
        }
    }

    public JSONObject getData() {
        return mData;
    }

    public List<String> getFilters() {
        return mFilters;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Collection) {
            JSONArray arr = new JSONArray();
            for (Object o : (Collection<?>) value) {
                arr.put(wrap(o));
            }
            return arr;
        }
        if (value instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(o, String.valueOf(e.getKey()), e.getValue());
            }
            return o;
        }
        if (value instanceof Object[]) {
            JSONArray arr = new JSONArray();
            for (Object o : (Object[]) value) {
                arr.put(wrap(o));
            }
            return arr;
        }
        return value;
    }

    @Override
    public String toString() {
        return "{type=" + mType + ", request_id=" + mRequestId + ", object_id=" + mObjectId
                + ", item_id=" + mItemId + ", subscribe=" + mSubscribe + ", data=" + mData
                + ", options=" + mOptions + ", filters=" + mFilters + "}";
    }
}
