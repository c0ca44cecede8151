package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An object of the binder SDK core, or an item of one: every property is read from the core on
 * each call, by object id and item id. Two entities are equal when both ids are.
 */
public class EntityBase {
    protected MxBinderSdk mBinderSdk;
    protected String mObjectId;
    protected String mId;

    public EntityBase() {
        this(null, null);
    }

    public EntityBase(String objectId, String itemId) {
        this(SdkFactory.getBinderSdk(), objectId, itemId);
    }

    public EntityBase(MxBinderSdk binderSdk, String objectId, String itemId) {
        mBinderSdk = binderSdk;
        mObjectId = objectId;
        mId = itemId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    /**
     * A missing value gives "", never null.
     */
    public String getProperty(String key) {
        String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
        return value == null ? "" : value;
    }

    public int getPropertyIntValue(String key) {
        return (int) getPropertyLongValue(key);
    }

    public long getPropertyLongValue(String key) {
        return mBinderSdk.getPropertyLongValue(mObjectId, mId, key);
    }

    public boolean getPropertyBoolValue(String key) {
        return mBinderSdk.getPropertyBoolValue(mObjectId, mId, key);
    }

    public float getPropertyFloatValue(String key, float defaultValue) {
        try {
            return Float.parseFloat(getProperty(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A list property is held as a JSON array of strings; a missing or malformed one gives an
     * empty list.
     */
    public List<String> getPropertyStringArrayValue(String key) {
        ArrayList<String> values = new ArrayList<>();
        String json = getProperty(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getString(i));
                }
            } catch (JSONException e) {
                values.clear();
            }
        }
        return values;
    }

    /**
     * Asks the core for a local copy of the resource the property names; the listener gets the
     * reply under requestId.
     */
    public void getPropertyValueAsync(String key, String requestId, MxBinderSdk.OnResponseListener listener) {
        JsonRequest req = new JsonRequest("DOWNLOAD_RESOURCE");
        req.setRequestId(requestId);
        req.setObjectId(mObjectId);
        req.setItemId(mId == null ? "" : mId);
        req.addDataItem("property", key);
        mBinderSdk.sendRequest(req, listener);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityBase)) {
            return false;
        }
        EntityBase other = (EntityBase) o;
        return Objects.equals(mObjectId, other.mObjectId) && Objects.equals(mId, other.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mObjectId, mId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + mObjectId + ", id=" + mId + "}";
    }

    public interface OnDownloadListener {
        void onComplete(String requestId, String path);
    }
}
