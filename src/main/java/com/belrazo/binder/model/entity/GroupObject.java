/*
 * Exposes a group's configuration flags and properties, and keeps them current through a server
 * subscription. Three JSON holders (tags, caps and settings) are parsed from the group_tags,
 * group_caps and group_settings properties at construction. They are parsed again whenever a
 * GROUP_UPDATED or GROUP_SUBSCRIBED event arrives, and the many getters read single keys from them
 * with fixed defaults. The subscription is keyed by a random requestId: subscribe() starts it for
 * the first listener, the SDK callback sends events to handleEvents() and errors to notifyError(),
 * and cleanup() or refresh() end it with an UNSUBSCRIBE_GROUP request. Tag flags are the strings
 * "1" or "0", while caps and settings flags go through JSONObject.optBoolean.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.belrazo.binder.model.util.JSONUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.ColorUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class GroupObject extends EntityBase {

    private static final String TAG = "GroupObject";
    /**
     * Set once at construction; refresh() checks it so it can resubscribe for the new group even
     * when no subscription was active.
     */
    private final boolean autoSubscribe;
    /**
     * Package-private, so other classes in this package can read flags directly; it is reloaded
     * together with caps and settings on each update event.
     */
    final TagConfig tags;
    final CapsConfig caps;
    final SettingsConfig settings;
    /**
     * ArraySet ignores a listener that is already present, and subscribe() relies on that to
     * reject duplicates. Callbacks iterate over a copy, so a listener may subscribe or unsubscribe
     * from inside its own callback.
     */
    private final Set<OnSubscribeListener> listeners;
    /**
     * Non-null from sendSubscribe() until sendUnsubscribe(). It keys both the SDK listener
     * registration and the UNSUBSCRIBE_GROUP request, and subscribe(), refresh() and cleanup() all
     * test whether it is empty.
     */
    private String requestId;
    /**
     * Becomes true only on a GROUP_SUBSCRIBED event, so it stays false between sending
     * SUBSCRIBE_GROUP and the server's confirmation.
     */
    private boolean subscribed;
    /**
     * Filled lazily by getDomain() from the org_domain property; refresh() resets it so the next
     * call reads the new group's value.
     */
    private AtomicReference<String> domain = new AtomicReference<>(null);

    public GroupObject(@NonNull MxBinderSdk binderSdk, @NonNull String objectId) {
        // Delegates with auto-subscribe off, so no request is sent until the first
        // subscribe(listener).
        this(binderSdk, objectId, false);
    }

    public GroupObject(@NonNull MxBinderSdk binderSdk, @NonNull String objectId, boolean autoSub) {
        super(binderSdk, objectId, null);
        listeners = new ArraySet<>();
        tags = new TagConfig();
        caps = new CapsConfig();
        settings = new SettingsConfig();
        autoSubscribe = autoSub;

        // Parses whatever group_tags, group_caps and group_settings properties the base entity
        // holds now. An empty or unparseable value leaves a holder at its initial object, so its
        // getters return their defaults.
        tags.loadJson(getTags());
        caps.loadJson(getCaps());
        settings.loadJson(getSettings());

        // Sent only after the holders exist, so an early event can parse into them; with no
        // listeners yet, events only reload the configs and set the subscribed flag.
        if (autoSub) {
            sendSubscribe();
        }
    }

    /**
     * Each call makes a new requestId, registers one SDK listener under it and sends a
     * SUBSCRIBE_GROUP request. Callers in this class invoke it only while requestId is empty, so
     * no two subscriptions are registered from one object at once.
     */
    private void sendSubscribe() {
        requestId = UUID.randomUUID().toString();
        mBinderSdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(TAG, "subscribe(), resp={}", resp);
                // A successful response may still carry no data, and only a non-null payload is
                // scanned for events. On failure, only the ERROR code type reaches listeners as
                // onError; other failure types are dropped.
                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        handleEvents(data);
                    }
                } else {
                    JsonResponse.ResponseCodeType codeType = resp.getCodeType();
                    if (codeType == JsonResponse.ResponseCodeType.ERROR) {
                        notifyError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse resp, String reqId) {
                // Handled exactly like onResponse, so either callback can deliver the
                // GROUP_UPDATED and GROUP_SUBSCRIBED events.
                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        handleEvents(data);
                    }
                } else {
                    JsonResponse.ResponseCodeType codeType = resp.getCodeType();
                    if (codeType == JsonResponse.ResponseCodeType.ERROR) {
                        notifyError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });

        final JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP");
        req.setRequestId(requestId);
        req.setSubscribe(true);
        // The current mObjectId decides which group is subscribed, which is why refresh()
        // unsubscribes before changing it.
        req.setObjectId(mObjectId);
        Log.d(TAG, "subscribe(), request={}", req);
        // Sent with sendLongRequest, unlike the one-shot sendRequest used for UNSUBSCRIBE_GROUP.
        mBinderSdk.sendLongRequest(req);
    }

    /**
     * Does nothing unless a subscription exists. The request reuses the subscription's requestId
     * and the current object id, and passes no callback. Afterwards the SDK listener registration,
     * requestId and the subscribed flag are all cleared, so the next subscribe() starts a fresh
     * subscription.
     */
    private void sendUnsubscribe() {
        if (!TextUtils.isEmpty(requestId)) {
            final JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP");
            req.setRequestId(requestId);
            req.setObjectId(mObjectId);
            Log.d(TAG, "unsubscribe(), request={}", req);
            mBinderSdk.sendRequest(req, null);
            mBinderSdk.unregisterSubscribeListener(requestId);
            requestId = null;
            subscribed = false;
        }
    }

    /**
     * Collects flags over the whole batch first, so several events in one payload cause one
     * reparse and one round of notifications. Example: a batch [GROUP_SUBSCRIBED, GROUP_UPDATED]
     * reloads the three configs once, then calls onSubscribed and then onUpdated on each listener.
     * A batch with only unsupported names changes nothing.
     */
    private void handleEvents(@NonNull JsonResponseData data) {
        List<JsonResponseData> events = data.datasWithKey("event");
        boolean groupUpdated = false;
        boolean groupSubscribed = false;
        for (JsonResponseData event : events) {
            String type = event.stringValueWithKey("name");
            Log.d(TAG, "handleEvents(), eventName={}", type);
            if ("GROUP_UPDATED".equals(type)) {
                groupUpdated = true;
            } else if ("GROUP_SUBSCRIBED".equals(type)) {
                groupSubscribed = true;
                // Stays true for later listeners until unsubscribed: subscribe() replays
                // onSubscribed to them at once.
                subscribed = true;
            } else {
                Log.i(TAG, "handleEvents(), unsupported event={}", type);
            }
        }

        if (groupUpdated || groupSubscribed) {
            // Configs are reparsed before any listener runs, so callbacks already see the new flag
            // values.
            tags.loadJson(getTags());
            caps.loadJson(getCaps());
            settings.loadJson(getSettings());

            // Iterating a copy keeps the loop valid if a callback adds or removes listeners.
            ArrayList<OnSubscribeListener> listenersCopy = new ArrayList<>(listeners);
            for (OnSubscribeListener listener : listenersCopy) {
                if (groupSubscribed) {
                    listener.onSubscribed();
                }

                if (groupUpdated) {
                    listener.onUpdated();
                }
            }
        }
    }

    /**
     * Every current listener receives the error; the subscription stays registered and requestId
     * is kept.
     */
    private void notifyError(int errorCode, String errorDesc) {
        ArrayList<OnSubscribeListener> listenersCopy = new ArrayList<>(listeners);
        for (OnSubscribeListener listener : listenersCopy) {
            listener.onError(errorCode, errorDesc);
        }
    }

    /**
     * Used by getGroupId() for its fallback; a null object id gives false.
     */
    private boolean hasAnPrefix() {
        return mObjectId != null && mObjectId.startsWith("AN_");
    }

    /**
     * Callbacks come from the SDK subscribe listener, but subscribe() also calls onSubscribed
     * directly when the group is already subscribed.
     */
    public interface OnSubscribeListener {
        void onUpdated();

        void onSubscribed();

        void onError(int errorCode, String errorDesc);
    }

    /**
     * Holds one parsed JSON object. An empty or failed load keeps the previous object, so values
     * from an earlier load survive a bad update.
     */
    private static class JsonConfig {

        protected JSONObject json = JSONUtils.emptyJSONObject();

        final void loadJson(final String jsonStr) {
            // Null or empty input is skipped rather than clearing the stored object.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }

            try {
                // The stored object is replaced only after a successful parse; a syntax error is
                // logged and swallowed.
                json = new JSONObject(jsonStr);
            } catch (Exception e) {
                Log.w(TAG, "Invalid tags[{}]", jsonStr);
            }
        }

        final void setJson(@NonNull JSONObject jsonObject) {
            json = jsonObject;
        }

        /**
         * optBoolean accepts a JSON boolean or the strings true and false, and returns
         * defaultValue for anything else or for a missing key.
         */
        protected boolean getBoolean(final String key, boolean defaultValue) {
            return json.optBoolean(key, defaultValue);
        }

        /**
         * optString returns an empty string for a missing key, so callers test with
         * TextUtils.isEmpty rather than for null.
         */
        final String getString(final String key) {
            return json.optString(key);
        }

        protected boolean hasKey(String key) {
            return json.has(key);
        }

        /**
         * optLong returns 0 when the key is missing or not numeric.
         */
        protected long getLong(final String key) {
            return json.optLong(key);
        }
    }

    /**
     * Tags hold flags as strings, so getBoolean is overridden to accept only "1" and "0". Example:
     * {"Enable_Call":"0"} gives false and {"Enable_Call":"1"} gives true. {"Enable_Call":true}
     * reads as the string "true" and falls back to the default.
     */
    final static class TagConfig extends JsonConfig {

        @Override
        protected final boolean getBoolean(final String key, boolean defaultValue) {
            final String data = getString(key);

            if (TextUtils.isEmpty(data)) {
                return defaultValue;
            }

            if ("1".equals(data)) {
                return true;
            }

            if ("0".equals(data)) {
                return false;
            }

            // Unknowns
            return defaultValue;
        }
    }

    /**
     * Keeps the base optBoolean parsing, so a caps value of "1" returns the default instead of
     * true.
     */
    final static class CapsConfig extends JsonConfig {

    }

    /**
     * Same parsing as caps; getContentEditInterval reads its json field directly to pick its own
     * fallback.
     */
    final static class SettingsConfig extends JsonConfig {

    }

    /**
     * Points this object at another group and keeps its listeners. An empty id, or the id already
     * in use, is ignored. The old subscription is cancelled before setObjectId, so
     * UNSUBSCRIBE_GROUP carries the old id. A new subscription is sent for the new id if one was
     * active or autoSubscribe is set.
     */
    public void refresh(@NonNull String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (groupId.equals(mObjectId)) {
            return;
        }

        // Captured before sendUnsubscribe clears requestId, because it decides afterwards whether
        // to resubscribe.
        boolean isSubscribed = !TextUtils.isEmpty(requestId);
        if (isSubscribed) {
            sendUnsubscribe();
        }
        setObjectId(groupId);
        // The cached domain was the old group's.
        domain.set(null);
        if (isSubscribed || autoSubscribe) {
            sendSubscribe();
        }
    }

    /**
     * Adds a listener and makes sure a subscription exists. The first listener, when there is no
     * requestId, triggers sendSubscribe. Later listeners join the existing subscription: they get
     * onSubscribed at once if GROUP_SUBSCRIBED has arrived, or from handleEvents if it is still
     * pending. A null or already-present listener is ignored, so a duplicate gets no replay.
     */
    public void subscribe(OnSubscribeListener listener) {
        if (listener == null) {
            return;
        }

        if (!listeners.add(listener)) {
            Log.w(TAG, "subscribe failed, add listener error!");
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            sendSubscribe();
        } else {
            Log.d(TAG, "subscribe(), count={}", listeners.size());
            if (subscribed) {
                listener.onSubscribed();
            }
        }
    }

    /**
     * Only removes the listener. No UNSUBSCRIBE_GROUP is sent even when the last one leaves, so
     * the subscription remains until cleanup() or refresh(), and a later subscribe() simply joins
     * it.
     */
    public void unsubscribe(OnSubscribeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
        if (!listeners.isEmpty()) {
            Log.d(TAG, "unsubscribe(), count={}", listeners.size());
        }
    }

    /**
     * Drops all listeners, then cancels any active subscription and removes its SDK listener
     * registration.
     */
    public void cleanup() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }

        if (!TextUtils.isEmpty(requestId)) {
            sendUnsubscribe();
        }
    }

    //////// Tags Config //////////////////////////

    public final boolean acdShowAddFile() {
        // Tag getters use TagConfig parsing: only "1" or "0" override the second argument, which
        // is returned for a missing, empty or other value.
        return tags.getBoolean("API_Acd_Show_Add_File", true);
    }

    public final boolean hideActionEntries() {
        return tags.getBoolean("Hide_Action_Entries", false);
    }

    public final boolean allowEditClientDisplayID() {
        return tags.getBoolean("Allow_Edit_Client_Display_ID", false);
    }

    public final boolean allowEditInternalDisplayID() {
        return tags.getBoolean("Allow_Edit_Internal_Display_ID", false);
    }

    public final boolean allowEditInternalPersonalInfo() {
        return tags.getBoolean("Allow_Edit_Internal_Personal_Info", true);
    }

    public final boolean autoRecordMeet() {
        return tags.getBoolean("START_WITH_RECORDING", false);
    }

    public final boolean canShareFile() {
        return tags.getBoolean("allow_meeting_filesharing", true);
    }

    public final boolean canShareScreen() {
        return tags.getBoolean("Show_Meet_Share_Screen", true);
    }

    public final boolean canUploadFile() {
        return tags.getBoolean("Show_Add_File", true);
    }

    public final boolean enableAcknowledgement() {
        return tags.getBoolean("Enable_Acknowledgement", true);
    }

    public final boolean enableApproval() {
        return tags.getBoolean("Enable_Approval", true);
    }

    public final boolean enableAttendeeAnnotateInMeet() {
        return tags.getBoolean("Enable_Attendee_Annotate_In_Meet", true);
    }

    public final boolean enableAttendeeChatInMeet() {
        return tags.getBoolean("Enable_Attendee_Chat_In_Meet", true);
    }

    public final boolean enableCalendar() {
        return tags.getBoolean("Enable_Calendar", true);
    }

    public final boolean enableCall() {
        return tags.getBoolean("Enable_Call", true);
    }

    public final boolean enableCBProxy() {
        return tags.getBoolean("enable_cb_proxy", false);
    }

    public final boolean enableFileRequest() {
        return tags.getBoolean("Enable_File_Request", true);
    }

    public final boolean enableFormRequest() {
        return tags.getBoolean("Enable_Form", true);
    }

    public final boolean enableHostPresenterChatInMeet() {
        return tags.getBoolean("Enable_HostPresenterChat_In_Meet", true);
    }

    public final boolean enableShowPreviewsForLinks() {
        return tags.getBoolean("Show_Previews_for_Links", true);
    }

    public final boolean enablePresenceStatus() {
        return tags.getBoolean("Enable_Presence_Status", true);
    }

    public final boolean enableQrCode() {
        return tags.getBoolean("Enable_QRCode", true);
    }

    public final boolean enableRecordingMeetings() {
        return tags.getBoolean("Enable_Recording_Meetings", true);
    }

    public final boolean canAnyoneStartRecording() {
        return tags.getBoolean("enable_anyone_start_recording", false);
    }

    public final boolean enableSecureTokenUrl() {
        return tags.getBoolean("Enable_Secure_Token_Url", true);
    }

    public final boolean enableVCF() {
        return tags.getBoolean("Enable_VCF", true);
    }

    public final boolean enableWeb() {
        return tags.getBoolean("Enable_Weblink_Upload", true);
    }

    public final boolean enableVoiceMessage() {
        return tags.getBoolean("Enable_Voice_Message", true);
    }

    public final boolean enableWelcomeMessage() {
        return tags.getBoolean("Enable_Welcome_Message", true);
    }

    public final int getBrandingColor() {
        // An absent tag reaches ColorUtils.parseColor as an empty string, with 0 given as the
        // fallback argument.
        return ColorUtils.parseColor(tags.getString("B_Branding_Color"), 0);
    }

    public final int getBrandingColorDark() {
        return ColorUtils.parseColor(tags.getString("B_Branding_Color_Dark_Mode"), 0);
    }

    public final String getBrandName() {
        return tags.getString("OrgConfig_BrandName");
    }

    public final String getBrandNameOrName() {
        // Falls back to the group's name property when OrgConfig_BrandName is missing or empty.
        String brandName = getBrandName();
        if (TextUtils.isEmpty(brandName)) {
            brandName = getName();
        }
        return brandName;
    }

    public final String getClientPortalDirectConversationSectionTitle() {
        final String sectionTitle = tags.getString("Client_Portal_Direct_Conversation_Section_title");
        // Returns the string your_team when the tag is missing or empty.
        return TextUtils.isEmpty(sectionTitle) ? "your_team" : sectionTitle;
    }

    @Deprecated
    public final String getDefaultRM() {
        return tags.getString("OrgConfig_Default_RM");
    }

    public final String getMainColorRectLogo() {
        return tags.getString("Main_Color_Rectangle_Logo");
    }

    public final String getMainWhiteRectLogo() {
        return tags.getString("Main_White_Rectangle_Logo");
    }

    public final String getMainColorRectLogoLeft() {
        return tags.getString("Main_Color_Rectangle_Logo_Left");
    }

    public final String getMainColorSquareLogo() {
        return tags.getString("Main_Color_Square_Logo");
    }

    public final String getMainWhiteSquareLogo() {
        return tags.getString("Main_White_Square_Logo");
    }

    public final String getBelrazoLogoUrl() {
        return tags.getString("Belrazo_Logo_Url");
    }

    public String getDomain() {
        // Re-reads org_domain while the cached value is empty, so a group with no domain queries
        // the property on every call. A non-empty value is kept until refresh() clears it, even
        // across GROUP_UPDATED events.
        if (TextUtils.isEmpty(domain.get())) {
            domain.set(getProperty("org_domain"));
        }
        return domain.get();
    }

    @Nullable
    public String getColoredSquareLogoUrl() {
        // Returns null unless both the domain and the Main_Color_Square_Logo tag are non-empty.
        // Otherwise the logo tag becomes the path after the domain in an https address.
        String domain = getDomain();
        String logo = getMainColorSquareLogo();
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(logo)) {
            return null;
        } else {
            return String.format("https://%s/%s", domain, logo);
        }
    }

    public final long getSessionTimeoutInterval() {
        // Tag longs use the base optLong, so a missing or non-numeric tag gives 0.
        return tags.getLong("Session_Timeout_Interval");
    }

    /**
     * Session_Timeout_Client
     *
     * @return inactive timeout
     */
    public final long getClientSessionTimeoutInterval() {
        return tags.getLong("Session_Timeout_Client");
    }

    /**
     * OrgConfig_Customize_Link
     *
     * @return customize link
     */
    public final String getCustomizeLink() {
        return tags.getString("OrgConfig_Customize_Link");
    }

    /**
     * OrgConfig_Customize_Link_Label
     *
     * @return customize label
     */
    public final String getCustomizeLinkLabel() {
        return tags.getString("OrgConfig_Customize_Link_Label");
    }

    /**
     * White_Logo_Belrazo_Powerby
     *
     * @return Logo_Belrazo_Powerby
     */
    public final String getWhiteLogoBelrazoPowerby() {
        return tags.getString("White_Logo_Belrazo_Powerby");
    }

    public final boolean isCustomizeLinkEnabled() {
        return tags.getBoolean("OrgConfig_Enable_Customize_Link", false);
    }

    public final boolean isIdleAlertEnable() {
        return tags.getBoolean("Enable_Idle_Alert", false);
    }

    public final boolean showToDo() {
        return tags.getBoolean("Show_Todo", false);
    }

    public final boolean showCallInClientPortal() {
        return tags.getBoolean("Show_Call_In_ClientPortal", false);
    }

    /**
     * Hide_Terms_Policy
     */
    public final boolean hideTermsPrivacy() {
        return tags.getBoolean("Hide_Terms_Policy", false);
    }

    /**
     * hide_team_in_dashboard
     */
    public final boolean hideTeamInDashboard() {
        return tags.getBoolean("hide_team_in_dashboard", false);
    }

    /**
     * Enable_Share_File_Warning
     */
    public final boolean isShareFileWarningEnabled() {
        return tags.getBoolean("Enable_Share_File_Warning", false);
    }

    /**
     * Disable_Editing_Client_Name
     */
    public final boolean isDisableClientFromEditingNameAndContactInfo() {
        return tags.getBoolean("Disable_Editing_Client_Name", false);
    }

    public final boolean isCopyToEnabled() {
        return tags.getBoolean("enable_copy_to", true);
    }

    public final boolean isESignEnabled() {
        return tags.getBoolean("enable_e-sign", true);
    }

    public final boolean isMeetingChatFileUploadEnabled() {
        return tags.getBoolean("enable_file_upload", false);
    }

    /**
     * SHOW_TRANSACTION
     */
    public final boolean showTransaction() {
        return tags.getBoolean("Show_Transaction", false);
    }

    /**
     * SHOW_CONVERSATION_EMAIL
     */
    public final boolean showConversationEmail() {
        return tags.getBoolean("Show_Binder_Email_Address", true);
    }

    /**
     * Enable_Conversation_Email_Address_for_Client
     */
    public final boolean showConversationEmailForClient() {
        return tags.getBoolean("Enable_Conversation_Email_Address_for_Client", true);
    }

    /**
     * Enable_Client_Notification_Settings
     */
    public final boolean showClientNotificationSettings() {
        return tags.getBoolean("Enable_Client_Notification_Settings", true);
    }

    /**
     * SHOW Deleted User Name
     */
    public final boolean showDeletedUserName() {
        return tags.getBoolean("Show_Deleted_User_Name", true);
    }

    /**
     * SHOW MEET LINK
     */
    public final boolean showMeetLink() {
        return tags.getBoolean("SHOW_MEET_LINK", true);
    }

    /**
     * SHOW MEET VIDEO
     */
    public final boolean showMeetVideo() {
        return tags.getBoolean("Show_Meet_Video", true);
    }

    public final boolean showMeetingRecordingMsg() {
        return tags.getBoolean("Show_Meeting_Recording_Msg", false);
    }

    /**
     * SHOW HELP SUPPORT
     */
    public final boolean showHelpSupport() {
        return tags.getBoolean("Show_Help_Support", true);
    }

    public final boolean useNewCB() {
        return tags.getBoolean("Use_New_CB", false);
    }

    public final boolean canSaveMeetingFiles() {
        return tags.getBoolean("save_meeting_files", true);
    }

    public final boolean isPasswordShowButtonEnabled() {
        return tags.getBoolean("Enable_Password_Show_Button", true);
    }

    public final boolean isUserBehaviorLoggingEnabled() {
        return tags.getBoolean("Enable_User_Behavior_Logging", true);
    }

    public final boolean canScheduleMeetingInUI() {
        return tags.getBoolean("UI_Enable_Schedule_Meeting", true);
    }

    public final boolean canClientAccessMobileWeb() {
        return tags.getBoolean("Client_Can_Access_Mobile_Web", false);
    }

    //////// Caps Config //////////////////////////

    public final boolean disableCreateUserCreation() {
        // Caps getters use JSONObject.optBoolean, so these keys must hold JSON booleans or the
        // strings true and false.
        return caps.getBoolean("disable_user_creation", false);
    }

    public final boolean enableDirectInvitation() {
        return caps.getBoolean("enable_direct_invitation", false);
    }

    public final boolean enablePhoneNumberSignUp() {
        return caps.getBoolean("enable_phone_number_sign_up", false);
    }

    public final boolean enablePrivacyPush() {
        return caps.getBoolean("has_push_privacy", false);
    }

    public final boolean hideBelrazoLogo() {
        return caps.getBoolean("hide_belrazo_logo", false);
    }

    public final boolean ignoreEmailVerification() {
        return caps.getBoolean("ignore_email_verification", false);
    }

    public final boolean isOnlineBilling() {
        return caps.getBoolean("is_online_billing", false);
    }

    public final boolean isPhoneNumberSignUpPrimary() {
        // True only when both caps are true; primary_sign_up_phone_number alone has no effect.
        return enablePhoneNumberSignUp() && primaryPhoneNumberSignUp();
    }

    public final boolean isSubscriptionEnabled() {
        return caps.getBoolean("enable_channel_subscription", false);
    }

    public final boolean primaryPhoneNumberSignUp() {
        return caps.getBoolean("primary_sign_up_phone_number", false);
    }

    public final boolean is2FATrustDeviceEnabled() {
        return caps.getBoolean("enable_2fa_trust_device", true);
    }

    public final boolean isClientDeleteAccountEnabled() {
        return caps.getBoolean("enable_client_delete_account", false);
    }

    //////// Settings Config //////////////////////////

    public final boolean canShareMeetRecord() {
        // The setting stores a disable flag, so the result is inverted: missing or false means
        // sharing is allowed.
        return !settings.getBoolean("disable_meet_recording_sharing", false);
    }

    public final boolean canExposeContactInfoToClients() {
        return settings.getBoolean("expose_contact_info_to_clients", true);
    }

    public final boolean canExposeContactInfoToInternals() {
        return settings.getBoolean("expose_client_contact_info_to_internals", true);
    }

    public final boolean enableMeetPassword() {
        return settings.getBoolean("enable_meet_password", false);
    }

    public final boolean enableMeetAutoRecording() {
        return settings.getBoolean("enable_meet_auto_recording", false);
    }

    public final boolean isEnableMeetAutoRecordingFiledExist() {
        // Lets callers tell a missing key from an explicit false, which enableMeetAutoRecording()
        // cannot, since both return false there.
        return settings.hasKey("enable_meet_auto_recording");
    }

    public final long getContentEditInterval() {
        // Reads settings.json directly because the base getLong has no default. Example: with the
        // key absent the result is 1800000, {"content_editable_interval":600} gives 600, and a
        // non-numeric value such as "abc" gives -1.
        return hasContentEditInterval()
                ? settings.json.optLong("content_editable_interval", -1)
                : 1_800_000L;
    }

    public final boolean hasContentEditInterval() {
        return settings.json.has("content_editable_interval");
    }

    public final boolean isPrivateMeetingEnabled() {
        return settings.getBoolean("enable_private_meet", false);
    }

    public final boolean isEnableDigestEmail() {
        return settings.getBoolean("enable_digest_email", false);
    }

    public final boolean isClientSelfSignUpEnabled() {
        return settings.getBoolean("enable_client_self_signup", false);
    }

    public final boolean isContentLibraryEnable() {
        return settings.getBoolean("enable_content_library", true);
    }

    //////////// Org properties //////////////////////////////////////////

    public String getName() {
        return getProperty("name");
    }

    public String getGroupId() {
        String grpId = getProperty("id");
        // Falls back only when the id property is empty and the object id starts with AN_,
        // dropping those three characters: object id "AN_12345" yields "12345".
        if (TextUtils.isEmpty(grpId) && hasAnPrefix()) {
            grpId = mObjectId.substring(3);
        }
        return grpId;
    }

    public boolean hasLine() {
        return getPropertyBoolValue("has_line_integration");
    }

    public boolean hasWeChat() {
        return getPropertyBoolValue("has_wechat_integration");
    }

    public boolean hasWhatsApp() {
        return getPropertyBoolValue("has_whatsapp_integration");
    }

    public String getWebAppId() {
        return getProperty("webapp_id");
    }

    public int getGroupSubscriptionStatus() {
        return getPropertyIntValue("subscription_status");
    }

    public String getGroupSupportEmail() {
        return getProperty("support_email");
    }

    public String getGroupClientSupportEmail() {
        return getProperty("client_support_email");
    }

    public String getOrgInvitationToken() {
        return getProperty("invitation_token");
    }

    public long getOrgInvitationTokenUpdateTime() {
        return getPropertyLongValue("invitation_token_last_updated_time");
    }

    public String getOrgInvitationTokenLastActor() {
        String userId = getProperty("invitation_token_creator");
        // Returns an empty string when no creator is recorded; otherwise the name comes from a
        // BizGroupMember built from this object's id and the creator's user id.
        String name = "";
        if (userId != null) {
            name = new BizGroupMember(mObjectId, userId).getName();
        }
        return name;
    }

    public final boolean showInviteUIInMeeting() {
        return tags.getBoolean("UI_ShowInviteInMeeting", true);
    }

    public final boolean hasSocialConnector() {
        // True when any one of the three messaging integrations is enabled.
        return hasWeChat() || hasWhatsApp() || hasLine();
    }

    public final boolean isACDEnabled() {
        // A caps flag, so it needs a JSON true rather than "1".
        return caps.getBoolean("enable_acd", false);
    }

    public final boolean isSREnabled() {
        return caps.getBoolean("enable_service_request", false);
    }

    public String getCaps() {
        // Raw group_caps text that CapsConfig parses; getTags and getSettings supply the other two
        // holders the same way.
        return getProperty("group_caps");
    }

    public String getPolicyUrl() {
        return getProperty("group_tac");
    }

    public String getSettings() {
        return getProperty("group_settings");
    }

    public String getTags() {
        return getProperty("group_tags");
    }

    public UserRole getGuestUserRole() {
        // Any exception while reading or parsing guest_role, including an empty or malformed
        // value, is logged and yields null, so callers must handle null.
        try {
            String guestRoleStr = getProperty("guest_role");
            JSONObject jsonObject = new JSONObject(guestRoleStr);
            JsonResponseData data = new JsonResponseData(jsonObject);
            return UserRole.from(data, false);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    public boolean canScheduleMeet() {
        return getPropertyBoolValue("can_schedule_meet");
    }

    @NonNull
    public final String getTimeZone() {
        String timeZone = getProperty("timezone");
        // Defaults to America/Los_Angeles when the timezone property is missing or empty, which
        // keeps the @NonNull promise.
        if (TextUtils.isEmpty(timeZone)) {
            timeZone = "America/Los_Angeles";
        }
        return timeZone;
    }

    public final String getOfficeHours() {
        return getProperty("office_hour");
    }
}
