// Stand-in for the binder SDK core (and the server behind it), which can't be had here:
// a response of the core, its code, its data and, on error, its error code and description.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponse {
    /** The response codes; a class with constants (not an enum), as callers compare them. */
    public static final class ResponseCodeType {
        public static final ResponseCodeType SUCCESS = new ResponseCodeType("RESPONSE_SUCCESS");
        public static final ResponseCodeType PENDING = new ResponseCodeType("RESPONSE_PENDING");
        public static final ResponseCodeType ERROR = new ResponseCodeType("RESPONSE_ERROR");

        private final String mName;

        private ResponseCodeType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    private final JSONObject mJson;
    private final ResponseCodeType mCodeType;

    /** json: {"request_id", "object_id", "item_id", "data", "error": {"code", "description"}}. */
    public JsonResponse(ResponseCodeType codeType, JSONObject json) {
        mCodeType = codeType;
        mJson = json != null ? json : new JSONObject();
    }

    public ResponseCodeType getCodeType() {
        return mCodeType;
    }

    public boolean isRequestSuccess() {
        return mCodeType == ResponseCodeType.SUCCESS;
    }

    public boolean isRequestPending() {
        return mCodeType == ResponseCodeType.PENDING;
    }

    /** Done means answered by the core, with success or error (not pending). */
    public boolean isRequestDone() {
        return mCodeType != ResponseCodeType.PENDING;
    }

    /** The "data" object; null when the response's data is not an object. */
    public JsonResponseData getDatas() {
        JSONObject o = mJson.optJSONObject("data");
        return o == null ? null : new JsonResponseData(o);
    }

    /** The "error" object ({"code", "description"}); null on success. */
    public JsonResponseData getError() {
        JSONObject o = mJson.optJSONObject("error");
        return o == null ? null : new JsonResponseData(o);
    }

    public int getErrorCode() {
        JSONObject o = mJson.optJSONObject("error");
        return o == null ? 0 : o.optInt("code", 0);
    }

    public String getErrorDescription() {
        JSONObject o = mJson.optJSONObject("error");
        return o == null ? null : o.optString("description", null);
    }

    /** A top-level array of strings (e.g. "data" of a todos/files list); null when absent. */
    public String[] stringArrayValueWithKey(String key) {
        JSONArray arr = mJson.optJSONArray(key);
        if (arr == null) {
            return null;
        }
        String[] out = new String[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            out[i] = arr.optString(i);
        }
        return out;
    }

    public JSONObject getJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return mCodeType + " " + mJson;
    }
}
