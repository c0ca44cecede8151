/*
 * Presents a group that is built from one JSON object instead of a live SDK subscription, for
 * screens that need group data without a loaded group. The constructor flattens the JSON's tag
 * list into a name-to-value object and loads it, with the caps and settings objects, into the
 * inherited stores. Getters read straight from the JSON, and integration flags are parsed lazily
 * on first use. subscribe, unsubscribe and refresh do nothing, so the data never changes after
 * construction.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.util.JSONUtils;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MockGroupObject extends GroupObject {
    private final JSONObject groupJson;
    /**
     * Tag name to string value, built once by buildTags and shared by getTags and the inherited
     * tags store.
     */
    private final JSONObject tagValues;
    private final String baseUrl;

    /**
     * Null means integrations have not been parsed yet; parseIntegrations sets all three at once.
     */
    private Boolean hasWeChat = null;
    private Boolean hasWhatsApp = null;
    private Boolean hasLine = null;
    private String webAppId;

    private final JSONArray integrations;

    public MockGroupObject(@NonNull MxBinderSdk sdk, @NonNull String baseUrl, @NonNull JSONObject groupJson) {
        // An empty object id is passed up, since the group's id is read from the JSON instead.
        super(sdk, "");
        this.baseUrl = baseUrl;
        this.groupJson = groupJson;
        this.integrations = JSONUtils.optJSONArray(groupJson, "integrations");
        // tagValues must be built before it is merged into the inherited tags, caps and settings
        // stores.
        this.tagValues = buildTags();
        this.tags.setJson(this.tagValues);
        this.caps.setJson(JSONUtils.optJSONObject(groupJson, "group_caps"));
        this.settings.setJson(JSONUtils.optJSONObject(groupJson, "group_settings"));
    }

    @Override
    public void subscribe(OnSubscribeListener listener) {

    }

    @Override
    public void unsubscribe(OnSubscribeListener listener) {

    }

    @Override
    public String getCaps() {
        if (groupJson == null)
            return "";
        return JSONUtils.optJSONObject(groupJson, "group_caps").toString();
    }

    @Override
    public String getSettings() {
        if (groupJson == null)
            return "";
        return JSONUtils.optJSONObject(groupJson, "group_settings").toString();
    }

    @Override
    public String getTags() {
        if (tagValues == null)
            return "";
        return tagValues.toString();
    }

    @Override
    public String getGroupId() {
        return groupJson.optString("id");
    }

    @Override
    public void refresh(@NonNull String objectId) {
    }

    @Override
    public String getName() {
        return groupJson.optString("name");
    }

    @Override
    public String getPolicyUrl() {
        long tac = groupJson.optLong("tac");
        if (tac > 0) {
            // For example tac 42 and group id "g1" give baseUrl + "/group/g1/resource/42"; a tac
            // of zero or less gives "".
            return baseUrl + "/group/" + getGroupId() + "/resource/" + tac;
        }
        return "";
    }

    @Override
    public final int getGroupSubscriptionStatus() {
        // Maps the JSON status name to a fixed number: normal 100, canceled 200, expired 300,
        // anything else or missing 0.
        String status = groupJson.optString("status");
        if ("GROUP_NORMAL_SUBSCRIPTION".equals(status)) {
            return 100;
        } else if ("GROUP_CANCELED_SUBSCRIPTION".equals(status)) {
            return 200;
        } else if ("GROUP_EXPIRED_SUBSCRIPTION".equals(status)) {
            return 300;
        } else {
            return 0;
        }
    }

    @Override
    public String getGroupSupportEmail() {
        JSONObject support = JSONUtils.optJSONObject(groupJson, "support");
        JSONObject user = JSONUtils.optJSONObject(support, "user");
        // Reads support.user.email; optString gives "" when the email key is missing.
        return user.optString("email");
    }

    @Override
    public String getGroupClientSupportEmail() {
        JSONObject support = JSONUtils.optJSONObject(groupJson, "client_support");
        JSONObject user = JSONUtils.optJSONObject(support, "user");
        return user.optString("email");
    }

    @Override
    public boolean hasLine() {
        if (hasLine == null) {
            parseIntegrations();
        }
        // The null check above ensures parseIntegrations has set this before it is unboxed.
        return hasLine;
    }

    @Override
    public boolean hasWeChat() {
        if (hasWeChat == null) {
            parseIntegrations();
        }
        return hasWeChat;
    }

    @Override
    public boolean hasWhatsApp() {
        if (hasWhatsApp == null) {
            parseIntegrations();
        }
        return hasWhatsApp;
    }

    @Override
    public String getWebAppId() {
        // webAppId stays empty when no local integration has a webapp id, so each such call parses
        // the list again.
        if (TextUtils.isEmpty(webAppId)) {
            parseIntegrations();
        }
        return webAppId;
    }

    private void parseIntegrations() {
        // All three flags are reset to false first, so a repeat parse gives the same result
        // instead of keeping stale trues.
        hasWeChat = false;
        hasWhatsApp = false;
        hasLine = false;
        int len = integrations.length();
        for (int i = 0; i < len; i++) {
            JSONObject integration = integrations.optJSONObject(i);
            if (integration == null) {
                continue;
            }
            String integrationType = integration.optString("type");
            // Type names are matched ignoring case; unknown types and non-object entries are
            // skipped.
            if ("GROUP_INTEGRATION_WECHAT".equalsIgnoreCase(integrationType)) {
                hasWeChat = true;
            } else if ("GROUP_INTEGRATION_WHATSAPP".equalsIgnoreCase(integrationType)) {
                hasWhatsApp = true;
            } else if ("GROUP_INTEGRATION_LINE".equalsIgnoreCase(integrationType)) {
                hasLine = true;
            } else if ("GROUP_INTEGRATION_LOCAL".equalsIgnoreCase(integrationType)) {
                JSONObject webAppJson = integration.optJSONObject("webapp");

                if (webAppJson != null) {
                    // When several local integrations carry a webapp, the last one in the array
                    // wins.
                    webAppId = webAppJson.optString("id");
                }
            }
        }
    }

    private JSONObject buildTags() {
        JSONObject tags = new JSONObject();
        //用Tag的属性名作为字段key，属性值作为字段值。
        JSONArray tagsJson = JSONUtils.optJSONArray(groupJson, "tags");
        int len = tagsJson.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject tag = tagsJson.optJSONObject(i);
                if (tag == null) {
                    continue;
                }
                // optString never yields null, so each tag is stored; a repeated name keeps the
                // value of the later tag.
                tags.putOpt(tag.optString("name"), tag.optString("string_value"));
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error stops the loop but keeps the tags gathered so far.
                break;
            }
        }
        return tags;
    }

}
