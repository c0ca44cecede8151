/*
 * Models a workflow transaction stored in a binder, reading nearly every value on demand from the
 * underlying entity's properties and caching a few of them in fields. Steps are fetched with a
 * RETRIEVE_LIST request into a set sorted by order number and step id. The custom_data JSON is
 * parsed at most once into a filter map, a list-view string and step groups, and the version
 * getter depends on that parse. isAssignedToMe ties these together: it reads the status, then the
 * sorted steps, then the version for each step, to decide whether the current user is an assignee
 * of the earliest unfinished order number. The nested classes turn JSON fragments from properties
 * into display status, step actions, step groups and mandatory-read attachments.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderTransaction extends EntityBase implements Parcelable {
    private static final String TAG = BinderTransaction.class.getSimpleName();

    /**
     * Version codes returned by getVersion; isAssignedToMe changes how it skips steps only for V1.
     */
    public static final int V1 = 100;
    public static final int V2 = 200;
    public static final int V3 = 300;

    /**
     * Reads the two strings in the same order writeToParcel writes them; no cached field or other
     * state is carried across a parcel.
     */
    protected BinderTransaction(Parcel in) {
        setId(in.readString());
        setObjectId(in.readString());
    }

    public static final Creator<BinderTransaction> CREATOR = new Creator<BinderTransaction>() {
        @Override
        public BinderTransaction createFromParcel(Parcel in) {
            return new BinderTransaction(in);
        }

        @Override
        public BinderTransaction[] newArray(int size) {
            return new BinderTransaction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    public static class DisplayStatus {
        public final String mText;
        public final String mStyle;
        public final CustomizedStyle mCustomizedStyle;

        private DisplayStatus(
            String text, String style,
            CustomizedStyle customizedStyle
        ) {
            mText = text;
            mStyle = style;
            mCustomizedStyle = customizedStyle;
        }

        /**
         * Missing text or style keys become empty strings through optString, while a missing
         * customized_style object leaves the style null rather than empty.
         */
        static DisplayStatus fromJson(@NonNull JSONObject json) {
            final JSONObject jsonCustomizedStyle = json.optJSONObject("customized_style");
            final CustomizedStyle customizedStyle = jsonCustomizedStyle == null ? null
                : CustomizedStyle.fromJson(jsonCustomizedStyle);
            return new DisplayStatus(
                json.optString("text"), json.optString("style"), customizedStyle
            );
        }
    }

    public static class CustomizedStyle {
        public final String mTextColor;
        public final String mBackgroundColor;

        CustomizedStyle(String textColor, String backgroundColor) {
            mTextColor = textColor;
            mBackgroundColor = backgroundColor;
        }

        /**
         * Absent colour keys yield empty strings, not null.
         */
        static CustomizedStyle fromJson(@NonNull JSONObject json) {
            return new CustomizedStyle(
                json.optString("text_color"), json.optString("background_color")
            );
        }
    }

    public static class StepAction {
        public final String mId;
        public final String mStyle;
        public final String mText;
        public final String mPayload;
        public final String mFeedMsg;
        public final boolean mIsPrimary;
        public boolean mForceRead;
        public final String mType;
        // a flag holds if the primary property existed in the original json:
        private final boolean hasPrimary;

        /**
         * Keeps the type null, so toJson omits the type key for actions built through this
         * constructor.
         */
        public StepAction(
            String id, String style, String text, String payload, String feedMsg, boolean hasPrimary,
            boolean isPrimary, boolean forceRead
        ) {
            this(id, style, text, payload, feedMsg, hasPrimary, isPrimary, forceRead, null);
        }

        public StepAction(
            String id, String style, String text, String payload, String feedMsg,
            boolean hasPrimary, boolean isPrimary, boolean forceRead, String type
        ) {
            mId = id;
            mStyle = style;
            mText = text;
            mPayload = payload;
            mFeedMsg = feedMsg;
            this.hasPrimary = hasPrimary;
            mIsPrimary = isPrimary;
            mForceRead = forceRead;
            mType = type;
        }

        /**
         * Every string key falls back to an empty string except type, which falls back to null;
         * primary and force_read default to false.
         */
        static StepAction fromJson(@NonNull JSONObject json) {
            return new StepAction(
                json.optString("id"), json.optString("style"),
                json.optString("text"), json.optString("payload"),
                json.optString("feed_msg"), json.has("primary"),
                json.optBoolean("primary", false),
                json.optBoolean("force_read", false),
                json.optString("type", null)
            );
        }

        /**
         * Writes primary only when it was present in the parsed JSON and type only when non-empty,
         * so a parsed action written back keeps the same optional keys; a JSONException is printed
         * and the partly filled object is still returned.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("id", this.mId);
                json.put("style", this.mStyle);
                json.put("text", this.mText);
                json.put("payload", this.mPayload);
                json.put("feed_msg", this.mFeedMsg);

                if (this.hasPrimary) {
                    json.put("primary", this.mIsPrimary);
                }

                json.put("force_read", this.mForceRead);

                if (!TextUtils.isEmpty(this.mType)) {
                    json.put("type", this.mType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * Maps the action type constants to the verb strings used by the REST layer; any unlisted
         * type gives an empty string.
         */
        public String mapTypeToRestAPI() {
            switch (mType) {
                case "ACTION_TYPE_APPROVE":
                    return "approve";
                case "ACTION_TYPE_DECLINE":
                    return "decline";
                case "ACTION_TYPE_FILL_FORM":
                    return "fill_out_form";
                case "ACTION_TYPE_UPLOAD":
                    return "upload";
                case "ACTION_TYPE_CONFIRM":
                    return "confirm";
                case "ACTION_TYPE_REOPEN":
                    return "reopen";
                case "ACTION_TYPE_ACKNOWLEDGE":
                    return "acknowledge";
                default:
                    return "";
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "StepAction{" +
                "mId='" + mId + '\'' +
                ", mText='" + mText + '\'' +
                ", mPayload='" + mPayload + '\'' +
                ", mFeedMsg='" + mFeedMsg + '\'' +
                ", mIsPrimary=" + mIsPrimary +
                ", mForceRead=" + mForceRead +
                ", mType=" + mType +
                '}';
        }
    }

    public static class ActionLog extends EntityBase {
        /**
         * Each action log is its own entity, addressed by the owning binder id and the log id
         * listed in the step's action_logs property.
         */
        ActionLog(String binderId, String logId) {
            super(binderId, logId);
        }

        public String getClickBtnId() {
            return getProperty("click_btn_id");
        }

        public long getClickBtnTime() {
            return getPropertyLongValue("click_btn_timestamp");
        }
    }

    public static class Step extends EntityBase {
        /**
         * -1 marks the value as not yet read; a step whose real sequence is -1 is read again on
         * every call.
         */
        private long stepId = -1L;
        private int orderNumber = -1;
        private String actionStyle;
        private ArrayList<StepAction> actions = new ArrayList<>(4);
        private ArrayList<ActionLog> actionLogs = new ArrayList<>(4);

        public Step(String binderId, String stepId) {
            super(binderId, stepId);
        }

        /**
         * Statuses 20, 30 and 40 count as finished; any other value, including 0 for a missing
         * status if the property getter returns it, leaves the step pending.
         */
        private static boolean isFinishedStatus(int status) {
            return (status == 20) || (status == 30) || (status == 40);
        }

        public long getStepId() {
            if (stepId == -1L) {
                stepId = getPropertyLongValue("sequence");
            }

            return stepId;
        }

        /**
         * Integer.parseInt throws NumberFormatException for a null or non-numeric order_number, so
         * a missing or bad value becomes 0 and is cached like a real one.
         */
        public int getOrderNumber() {
            if (orderNumber == -1) {
                try {
                    orderNumber = Integer.parseInt(getProperty("order_number"));
                } catch (NumberFormatException e) {
                    orderNumber = 0;
                }
            }

            return orderNumber;
        }

        public int getStatus() {
            return getPropertyIntValue("status");
        }

        /**
         * The cache is used only while non-empty, so an empty action_style is read from the
         * properties again on the next call.
         */
        public String getActionStyle() {
            if (TextUtils.isEmpty(actionStyle)) {
                actionStyle = getProperty("action_style");
            }

            return actionStyle;
        }

        /**
         * A new member object is built on each call, even when the assignee property is empty.
         */
        public BinderMember getAssignee() {
            final String assigneeId = getProperty("assignee");
            return new BinderMember(mObjectId, assigneeId);
        }

        public String getActionsAsJson() {
            return getProperty("actions");
        }

        /**
         * Parses the actions JSON array only while the cache is empty, so a step with no actions
         * re-reads the property on every call. If an element fails midway, the actions added
         * before it stay in the cache and later calls return just those.
         */
        public List<StepAction> getActions() {
            if (actions.isEmpty()) {
                final String actionsJson = getActionsAsJson();

                if (!TextUtils.isEmpty(actionsJson)) {
                    try {
                        final JSONArray array = new JSONArray(actionsJson);

                        for (int i = 0, n = array.length(); i < n; i++) {
                            actions.add(StepAction.fromJson(array.getJSONObject(i)));
                        }
                    } catch (Exception ignored) {
                        Log.w(TAG, "Malformed actions={}", actionsJson);
                    }
                }
            }

            // Returns a copy so callers cannot change the cached list.
            return new ArrayList<>(actions);
        }

        /**
         * Builds one ActionLog per id in action_logs the first time a non-empty list is found; an
         * empty or missing list is looked up again on every call.
         */
        public List<ActionLog> getActionLogs() {
            if (actionLogs.isEmpty()) {
                final List<String> logIds = getPropertyStringArrayValue("action_logs");
                if (logIds != null && !logIds.isEmpty()) {
                    for (String logId : logIds) {
                        actionLogs.add(new ActionLog(mObjectId, logId));
                    }
                }
            }

            return new ArrayList<>(actionLogs);
        }

        /**
         * Return whether there is at least one action log.
         */
        public boolean hasActionLogs() {
            // Short-circuits on the cache and otherwise relies on getActionLogs to fill it as a
            // side effect.
            if (!actionLogs.isEmpty()) {
                return true;
            }

            getActionLogs();

            return !actionLogs.isEmpty();
        }

        public boolean isFinished() {
            return isFinishedStatus(getStatus());
        }

        public final long getSequence() {
            return getPropertyLongValue("sequence");
        }
    }

    public static class StepGroup {
        private final int orderNumber;
        private final int requiredAssignees;
        private final String name;

        /**
         * Uses req_assignees when the key exists, even if its value is 0; otherwise counts the
         * steps that share the group's order number. For example, order_number 2 with steps at
         * orders 1, 2 and 2 gives a required count of 2.
         */
        static StepGroup fromJson(@NonNull JSONObject json, List<Step> steps) {
            final int orderNumber = json.optInt("order_number");
            if (json.has("req_assignees")) {
                return new StepGroup(
                    orderNumber, json.optInt("req_assignees"), json.optString("group_name")
                );
            } else {
                int req = 0;
                for (Step step : steps) {
                    if (step.getOrderNumber() == orderNumber) {
                        req++;
                    }
                }

                return new StepGroup(orderNumber, req, json.optString("group_name"));
            }
        }

        private StepGroup(int orderNumber, int requiredAssignees, String name) {
            this.orderNumber = orderNumber;
            this.requiredAssignees = requiredAssignees;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getOrderNumber() {
            return orderNumber;
        }

        public int getRequiredAssigneeCount() {
            return requiredAssignees;
        }
    }

    /**
     * One entry from custom_data's mandatory_read_attachments, paired with the transaction
     * reference whose sequence equals the entry's id.
     */
    public static class MandatoryReadAttachment {
        @NonNull
        public final BinderReference mBinderReference;
        /**
         * {@code null} value means the steps array is not specified,
         * so the corresponding attachment will be displayed for all steps.
         */
        @Nullable
        private final long[] stepIds;
        @NonNull
        public final String mReadButtonLabel;
        @NonNull
        public final String mReadDisclaimer;
        @NonNull
        public final boolean mReadUntilLastPage;

        private MandatoryReadAttachment(
            @NonNull BinderReference binderReference,
            @Nullable long[] stepIds,
            @NonNull String readButtonLabel,
            @NonNull String readDisclaimer,
            boolean readUntilLastPage
        ) {
            mBinderReference = binderReference;
            this.stepIds = stepIds;
            mReadButtonLabel = readButtonLabel;
            mReadDisclaimer = readDisclaimer;
            mReadUntilLastPage = readUntilLastPage;
        }

        static MandatoryReadAttachment fromJson(
            @NonNull BinderReference binderReference,
            @NonNull JSONObject json
        ) {
            // Entries in steps that are not numbers become -1, which never equals a step id read
            // from the sequence property unless that sequence is itself -1.
            final JSONArray stepIdsArray = json.optJSONArray("steps");
            long[] stepIds = null;

            if (stepIdsArray != null) {
                stepIds = new long[stepIdsArray.length()];

                for (int i = 0; i < stepIdsArray.length(); i++) {
                    stepIds[i] = stepIdsArray.optLong(i, -1);
                }
            }

            // Missing label and disclaimer keys become empty strings, and read_until_last_page
            // defaults to false.
            return new MandatoryReadAttachment(
                binderReference, stepIds,
                json.optString("read_button_label"), json.optString("read_disclaimer"),
                json.optBoolean("read_until_last_page")
            );
        }
    }

    public static BinderTransaction fromBinder(@NonNull String binderId, @NonNull String id) {
        return new BinderTransaction(binderId, id);
    }

    /**
     * Orders steps by order number, then by step id (the sequence property). Two steps equal on
     * both compare as 0, so the TreeSet below keeps only the first of them.
     */
    private final Comparator<Step> stepComparator = new Comparator<Step>() {
        @Override
        public int compare(Step left, Step right) {
            if (left == null || right == null) {
                return 0;
            }

            final int leftOrder = left.getOrderNumber(), rightOrder = right.getOrderNumber();
            if (leftOrder < rightOrder) {
                return -1;
            } else if (leftOrder > rightOrder) {
                return 1;
            } else {
                return Long.compare(left.getStepId(), right.getStepId());
            }
        }
    };

    /**
     * Sorts references by ascending sequence.
     */
    private final Comparator<BinderReference> referenceComparator = new Comparator<BinderReference>() {
        @Override
        public int compare(BinderReference left, BinderReference right) {
            return Long.compare(left.getSequence(), right.getSequence());
        }
    };

    /**
     * Must stay declared after stepComparator, because field initializers run in textual order and
     * an earlier declaration would hand the TreeSet a null comparator.
     */
    private final TreeSet<Step> steps = new TreeSet<>(stepComparator);

    private BinderMember creator;
    private String title;
    private String subtitle;
    private String content;
    private String card;

    private long syncTime = 0L;
    private long stepTimeout = 0L;

    private String callbackUrl;
    private long createdTime = 0L;

    private String binderId;
    private WorkflowStep workflowStep;

    public BinderTransaction() {
    }

    public BinderTransaction(String objectId, String id) {
        super(objectId, id);
    }

    public int getType() {
        return getPropertyIntValue("type");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * Cached only once a non-empty creator id is found; until then every call reads the property
     * again and returns null.
     */
    public final BinderMember getCreator() {
        if (creator == null) {
            final String creatorId = super.getProperty("creator");
            if (!TextUtils.isEmpty(creatorId)) {
                creator = new BinderMember(mObjectId, creatorId);
            }
        }

        return creator;
    }

    /**
     * Re-reads the property on every call; the field only mirrors the last value returned.
     */
    public final String getTitle() {
        title = getProperty("title");
        return title;
    }

    public final String getSubtitle() {
        subtitle = getProperty("sub_title");
        return subtitle;
    }

    public final String getTemplateName() {
        return getProperty("template_name");
    }

    public final String getTemplateDescription() {
        return getProperty("template_description");
    }

    public final boolean isTemplate() {
        return getPropertyBoolValue("is_template");
    }

    /**
     * Cached only when non-empty, so an empty card is looked up again on the next call.
     */
    public final String getCard() {
        if (TextUtils.isEmpty(card)) {
            card = getProperty("card");
        }

        return card;
    }

    public final String getContent() {
        if (TextUtils.isEmpty(content)) {
            content = getProperty("content");
        }

        return content;
    }

    public final long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    /**
     * Skips references whose own type is non-zero. When the transaction's type is 0, a reference
     * is also kept only if its original file is not deleted and it has at least one file; for any
     * other transaction type every type-0 reference is kept. The result is sorted by sequence.
     */
    @NonNull
    public final List<BinderReference> getReferences() {
        List<BinderReference> references = new ArrayList<>();
        List<String> refIds = super.getPropertyStringArrayValue("transaction_references");
        if (refIds != null) {
            for (String refId : refIds) {
                BinderReference reference = new BinderReference(super.mObjectId, refId);
                if (reference.getType() != 0) {
                    continue;
                }

                if (getType() != 0) {
                    references.add(reference);
                } else {
                    List<?> files = reference.getFiles();
                    if (!reference.isOriginalFileDeleted() && files != null && !files.isEmpty()) {
                        references.add(reference);
                    }
                }
            }
        }

        Collections.sort(references, referenceComparator);

        return references;
    }

    /**
     * Unlike getReferences, deleted references are not filtered by type or files, only sorted by
     * sequence.
     */
    @NonNull
    public final List<BinderReference> getDeletedReferences() {
        List<BinderReference> references = new ArrayList<>();
        List<String> refIds = super.getPropertyStringArrayValue("deleted_transaction_references");
        if (refIds != null) {
            for (String refId : refIds) {
                references.add(new BinderReference(super.mObjectId, refId));
            }
        }

        Collections.sort(references, referenceComparator);

        return references;
    }

    /**
     * Returns the mandatory-read attachments that apply to the given step when the given action is
     * taken, or an empty list at the first missing input.
     */
    @NonNull
    public final List<MandatoryReadAttachment> getMandatoryReadAttachments(
        @NonNull Step step,
        @NonNull StepAction action
    ) {
        final List<MandatoryReadAttachment> emptyReturn = Collections.emptyList();

        // An action that states "primary": false never shows mandatory reads; an action with no
        // primary key is treated like a primary one.
        if (action.hasPrimary && !action.mIsPrimary) {
            return emptyReturn;
        }

        // Only references that pass the getReferences filters can be matched, so an attachment
        // whose id names a filtered-out reference is dropped.
        final List<BinderReference> references = getReferences();

        if (CollectionUtil.isEmpty(references)) {
            return emptyReturn;
        }

        final String custom_data = getProperty("custom_data");

        if (TextUtils.isEmpty(custom_data)) {
            return emptyReturn;
        }

        // Starts as the immutable empty list and is replaced by a mutable list only after the
        // array is found, so every early return hands back the shared empty instance.
        List<MandatoryReadAttachment> mandatoryReadAttachments = emptyReturn;

        try {
            final JSONObject customDataJson = new JSONObject(custom_data);
            final JSONArray jsonRefs = customDataJson.optJSONArray("mandatory_read_attachments");

            if (jsonRefs == null) {
                return emptyReturn;
            }

            mandatoryReadAttachments = new ArrayList<>(jsonRefs.length());

            for (int i = 0, n = jsonRefs.length(); i < n; i++) {
                final JSONObject json = jsonRefs.optJSONObject(i);

                if (json != null) {
                    // A missing id gives 0, which matches only a reference whose sequence is 0.
                    final long sequence = json.optLong("id");
                    BinderReference reference = null;

                    for (BinderReference ref : references) {
                        if (ref.getSequence() == sequence) {
                            reference = ref;
                            break;
                        }
                    }

                    if (reference != null) {
                        final MandatoryReadAttachment attachment =
                            MandatoryReadAttachment.fromJson(reference, json);
                        boolean showing = false;

                        // Example: steps [3, 5] shows the attachment for the step whose step id is
                        // 5 but not for the one whose id is 4.
                        if (attachment.stepIds == null) { // null means no steps specified in json
                            showing = true;
                        } else {
                            for (long id : attachment.stepIds) {
                                if (id == step.getStepId()) {
                                    showing = true;
                                    break;
                                }
                            }
                        }

                        if (showing) {
                            mandatoryReadAttachments.add(attachment);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Attachments collected before the failure are kept.
            Log.w(TAG, "Unable to get mandatory read attachments: malformed custom_data={}", custom_data);
        }

        return mandatoryReadAttachments;
    }

    public final long getExpiryDate() {
        return getPropertyLongValue("expiration_date");
    }

    /**
     * Returns null when display_status is missing, empty or not a JSON object.
     */
    public final DisplayStatus getDisplayStatus() {
        final String json = super.getProperty("display_status");

        if (!TextUtils.isEmpty(json)) {
            try {
                return DisplayStatus.fromJson(new JSONObject(json));
            } catch (JSONException ignored) {
                Log.w(TAG, "Malformed display_status={}", json);
            }
        }

        return null;
    }

    /**
     * Sends a RETRIEVE_LIST request for this item's steps property; the listener replaces the set
     * only when the response succeeds and carries at least one step entry, otherwise the previous
     * steps remain.
     */
    public final List<Step> getSteps() {
        final String requestId = UUID.randomUUID().toString();

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "steps");

        // The set is shared between this listener and the copy below, so what callers get depends
        // on whether the listener has already run when sendRequest returns.
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isRequestSuccess()) {
                    Log.d(TAG, "retrieve steps failed, errorCode={}, errorMsg={}",
                            response.getErrorCode(), response.getErrorDescription());
                } else {
                    final JsonResponseData data = response.getDatas();
                    if (data == null) {
                        Log.w(TAG, "retrieve steps, empty data, resp={}", response);
                    } else {
                        final List<JsonResponseData> stepEntries = data.datasWithKey("steps");
                        if (CollectionUtil.isEmpty(stepEntries)) {
                            Log.w(TAG, "retrieve steps, empty steps, resp={}", response);
                        } else {
                            steps.clear();
                            for (JsonResponseData entry : stepEntries) {
                                final String stepId = entry.stringValueWithKey("id");
                                // Each step is created from its id alone; its order number and
                                // sequence are read later through its properties when the set
                                // compares it with others.
                                steps.add(new Step(mObjectId, stepId));
                            }
                        }
                    }
                }
            }
        });

        // Returns a copy sorted by stepComparator as the set stands at this point.
        return new ArrayList<>(steps);
    }

    /**
     * Return {@code true} if this workflow is pending and this user is current assignee of the workflow.
     */
    public final boolean isAssignedToMe() {
        // Return false when the workflow is finished.
        if (getStatus() != 10) {
            return false;
        }

        // getSteps sends a new request on every call, and getVersion inside the loop may trigger
        // the custom_data parse, which itself calls getSteps once.
        final Collection<Step> steps = getSteps();
        Integer curNumber = null;

        // Steps arrive sorted by order number, so the first unfinished step fixes the current
        // order number and only steps sharing it are checked. For example, orders 1 (finished), 2
        // (other user), 2 (other user), 3 (me) set the current number to 2, check both order-2
        // steps, stop at 3 and return false.
        for (Step step : steps) {
            if (getVersion() == V1 && step.hasActionLogs()) {
                // Skip steps that have been done (version 1 only).
                continue;
            } else if (step.isFinished()) {
                // Skip step that has certain status, e.g. step is done.
                continue;
            }

            final int number = step.getOrderNumber();

            if (curNumber == null) {
                // Do not go beyond the current step.
                curNumber = number;
            } else if (number > curNumber) {
                break;
            }

            final BinderMember assignee = step.getAssignee();
            // Several steps can share an order number, so any one of them assigned to the current
            // user is enough.
            if (assignee != null && assignee.isMyself()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 0 doubles as the not-yet-read marker, so a transaction whose created_time reads as 0 is
     * looked up again on every call.
     */
    public long getCreatedTime() {
        if (createdTime == 0L) {
            createdTime = getPropertyLongValue("created_time");
        }

        return createdTime;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public int getStatus() {
        return getPropertyIntValue("status");
    }

    public String getCallbackUrl() {
        if (TextUtils.isEmpty(callbackUrl)) {
            callbackUrl = getProperty("callback_url");
        }

        return callbackUrl;
    }

    /**
     * Clamps the step timeout into the range 10000 to 180000 and uses 30000 when it is 0 or
     * missing. For example, 5000 becomes 10000, a negative value also becomes 10000, and 200000
     * becomes 180000; because 0 is also the cache marker, the first non-zero result is kept.
     */
    public long getStepTimeout() {
        if (stepTimeout == 0L) {
            stepTimeout = getPropertyIntValue("step_timeout");

            if (stepTimeout == 0L) {
                stepTimeout = 30000L;
            } else if (stepTimeout < 10000) {
                stepTimeout = 10000L;
            } else if (stepTimeout > 180000L) {
                stepTimeout = 180000L;
            }
        }

        return stepTimeout;
    }

    /**
     * Set before parsing begins, so a missing or malformed custom_data is never parsed again and
     * the getters return whatever was filled before the failure.
     */
    private boolean customDataParsed;
    private ArrayMap<String, String> filter;
    private String cardListView;
    private ArrayList<StepGroup> stepGroups = new ArrayList<>();

    /**
     * Reads the listview string, the filter object and the steps_groups array from custom_data;
     * any exception ends the parse, keeping the values already assigned.
     */
    private void parseCustomData() {
        customDataParsed = true;

        final String custom_data = getProperty("custom_data");

        if (TextUtils.isEmpty(custom_data)) {
            return;
        }

        try {
            final JSONObject json = new JSONObject(custom_data);
            // optString gives an empty string when listview is absent, which getVersion treats the
            // same as a missing value.
            cardListView = json.optString("listview");
            final JSONObject filterJson = json.optJSONObject("filter");

            if (filterJson != null) {
                final JSONArray names = filterJson.names();
                // names() is null for an empty filter object
                if (names != null) {
                    final int n = names.length();
                    // Left null when there is no filter object, so getFilter can return null.
                    filter = new ArrayMap<>(n);

                    for (int i = 0; i < n; i++) {
                        // Filter names that come back empty from optString are skipped.
                        String name = names.optString(i);
                        if (!TextUtils.isEmpty(name)) {
                            filter.put(name, filterJson.optString(name));
                        }
                    }
                }
            }

            final JSONArray stepGroupJsonArray = json.optJSONArray("steps_groups");
            if (stepGroupJsonArray != null) {
                final int num = stepGroupJsonArray.length();
                stepGroups = new ArrayList<>(num);
                // Step groups with no req_assignees count matching steps, so the steps are fetched
                // once here and shared by every group in the array.
                final List<Step> steps = getSteps();
                for (int i = 0; i < num; i++) {
                    stepGroups.add(StepGroup.fromJson(stepGroupJsonArray.getJSONObject(i), steps));
                }
            }
        } catch (Exception ignored) {
            Log.w(TAG, "Malformed custom_data={}", custom_data);
        }
    }

    /**
     * Returns the cached map itself rather than a copy, or null when custom_data has no filter
     * entries.
     */
    public Map<String, String> getFilter() {
        if (!customDataParsed) {
            parseCustomData();
        }

        return filter;
    }

    public String getCardListView() {
        if (!customDataParsed) {
            parseCustomData();
        }

        return cardListView;
    }

    /**
     * Returns a copy, empty when custom_data has no steps_groups array or parsing failed before
     * it.
     */
    public List<StepGroup> getStepGroups() {
        if (!customDataParsed) {
            parseCustomData();
        }

        return new ArrayList<>(stepGroups);
    }

    /**
     * An explicitly set binder id wins; null or empty falls back to the entity's object id.
     */
    public String getBinderId() {
        if (TextUtils.isEmpty(binderId)) { // fall back to the object ID
            return mObjectId;
        } else {
            return binderId;
        }
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * A non-empty list view means V3. Otherwise an empty card on a type-0 transaction means V1,
     * and anything else is V2. For example, type 0 with a card string and no list view gives V2.
     */
    public int getVersion() {
        if (!TextUtils.isEmpty(getCardListView())) {
            return V3;
        } else if (TextUtils.isEmpty(getCard()) && getType() == 0) {
            return V1;
        } else {
            return V2;
        }
    }

    /**
     * Status 30 counts both as closed here and as deletable below, so the two checks overlap at
     * that value.
     */
    public boolean isClosed() {
        return getStatus() >= 30;
    }

    public boolean isDeletable() {
        return getStatus() <= 30;
    }

    public String getPinId() {
        return getProperty("pin");
    }

    /**
     * Caches the result only when a step id came back. An empty result returns null without
     * caching, so the next call sends the request again.
     */
    public WorkflowStep getWorkflowStep() {
        if (workflowStep == null) {
            // A local list gives the listener a place to store its result, since a local variable
            // captured by the anonymous class must be effectively final.
            final List<WorkflowStep> workflowSteps = new ArrayList<>();
            final String requestId = UUID.randomUUID().toString();
            final JsonRequest request = new JsonRequest("GET_WORKFLOW_STEP_BY_BASE_OBJECT");
            request.setRequestId(requestId);
            request.setObjectId(super.mObjectId);
            request.addDataItem("base_object_id", super.mId);
            super.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // Only a SUCCESS code with data and a non-empty step_id produces a
                    // WorkflowStep, which is created under this transaction's object id.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        final JsonResponseData dataEntry = response.getDatas();
                        if (dataEntry != null) {
                            dataEntry.stringValueWithKey("workflow_id");
                            final String stepId = dataEntry.stringValueWithKey("step_id");
                            if (!TextUtils.isEmpty(stepId)) {
                                workflowSteps.add(
                                    new WorkflowStep(BinderTransaction.this.mObjectId, stepId));
                            }
                        }
                    }
                }
            });

            // Reads the list right after sendRequest, so a result is seen only if the listener has
            // run by this point.
            if (workflowSteps.isEmpty()) {
                return null;
            } else {
                workflowStep = workflowSteps.get(0);
            }
        }

        return workflowStep;
    }

    /**
     * Returns the same card property as getCard, but reads it fresh each call instead of using the
     * cached field.
     */
    public String getFormData() {
        return super.getProperty("card");
    }

    /**
     * Builds a resource handle from converted_pdf_resource under this transaction's object id, or
     * returns null when that property is empty.
     */
    @Nullable
    public BinderResource getFormAsPdf() {
        final String resourceId = super.getProperty("converted_pdf_resource");

        if (!TextUtils.isEmpty(resourceId)) {
            final BinderResource resource = new BinderResource();
            resource.mObjectId = super.mObjectId;
            resource.mId = resourceId;

            return resource;
        }

        return null;
    }
}
