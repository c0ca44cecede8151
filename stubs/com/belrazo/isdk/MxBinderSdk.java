// Stand-in for the binder SDK core and the server behind it, which can't be had here: a small
// in-memory store of objects (properties, items with properties, list properties holding item
// ids), loaded from JSON, answering the requests the project sends against that store and
// pushing each change as ADD/UPDATE/DELETE rows or events to the subscriptions that watch it.
package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MxBinderSdk {
    public interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    public interface OnSubscribeListener {
        /** Later pushes of a subscription: ADD/UPDATE/DELETE rows or events. */
        void onResponse(JsonResponse response, String requestId);

        /** The first, full answer of a long request. */
        void onExecute(JsonResponse response, String requestId);
    }

    /** Lists whose full answer is a top-level "data" array of ids; others are data.<property>. */
    private static final Set<String> ID_ARRAY_LISTS = new HashSet<>(Arrays.asList("todos", "files"));
    /** Status a skipped workflow step, or a canceled workflow, gets. */
    static final int STATUS_SKIPPED = 40;
    static final int STATUS_CANCELED = 40;

    private static MxBinderSdk sInstance;

    private String mUserId = "";
    private JSONObject mObjects = new JSONObject();
    private final Map<String, OnSubscribeListener> mListeners = new LinkedHashMap<>();
    private final Map<String, Subscription> mSubscriptions = new LinkedHashMap<>();
    private final Map<String, JSONObject> mSearches = new LinkedHashMap<>();
    private int mSearchCount;
    private JSONObject mUnpushed;

    /** What a long request with subscribe set watches: a list property, or a whole object. */
    private static final class Subscription {
        final String requestId;
        final boolean group;
        final String objectId;
        final String itemId;
        final String property;
        final List<String> filters;

        Subscription(String requestId, boolean group, String objectId, String itemId,
                     String property, List<String> filters) {
            this.requestId = requestId;
            this.group = group;
            this.objectId = objectId;
            this.itemId = itemId;
            this.property = property;
            this.filters = filters;
        }
    }

    /** Thrown by a handler to answer with an ERROR response. */
    private static final class Failure extends Exception {
        final int code;
        final JSONObject extra;
        /** The changes made before the failure stay in the store. */
        final boolean keep;

        Failure(int code, String description) {
            this(code, description, null, false);
        }

        Failure(int code, String description, JSONObject extra, boolean keep) {
            super(description);
            this.code = code;
            this.extra = extra;
            this.keep = keep;
        }
    }

    public static synchronized MxBinderSdk getInstance() {
        if (sInstance == null) {
            sInstance = new MxBinderSdk();
        }
        return sInstance;
    }

    /**
     * Replaces the store with {"user_id": "U1", "objects": {"objectId": {"properties": {...},
     * "items": {"itemId": {...}}}}}. Values are strings, numbers, booleans, JSON objects or
     * arrays of strings (a list property: item ids of the same object, in order). The changes
     * against the previous store are pushed to the subscriptions that watch them.
     */
    public synchronized void load(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid store json", e);
        }
        JSONObject objects = root.optJSONObject("objects");
        if (objects == null) {
            objects = new JSONObject();
        }
        for (Iterator<String> it = objects.keys(); it.hasNext(); ) {
            JSONObject obj = objects.optJSONObject(it.next());
            if (obj != null) {
                child(obj, "properties");
                child(obj, "items");
            }
        }
        JSONObject before = mObjects;
        mUserId = root.optString("user_id", "");
        mObjects = objects;
        mSearches.clear();
        pushChanges(before);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * Handles the request against the store, answers the listener (if any), then pushes the
     * changes to the subscriptions, all before returning; returns the locally accepted response:
     * on success the same answer marked pending, on failure the error.
     */
    public synchronized JsonResponse sendRequest(JsonRequest request, OnResponseListener listener) {
        JsonResponse resp = handle(request);
        if (listener != null) {
            listener.onResponse(resp, request.getRequestId());
        }
        flushPushes();
        if (resp.isRequestSuccess()) {
            return new JsonResponse(ResponseCodeType.PENDING, resp.getJson());
        }
        return resp;
    }

    /**
     * Handles the request and gives its answer to the subscribe listener registered under the
     * request id through onExecute. With subscribe set, a successful RETRIEVE_LIST or
     * SUBSCRIBE_GROUP keeps watching until the listener is unregistered.
     */
    public synchronized void sendLongRequest(JsonRequest request) {
        JsonResponse resp = handle(request);
        String requestId = request.getRequestId();
        if (resp.isRequestSuccess() && request.isSubscribe()) {
            if ("SUBSCRIBE_GROUP".equals(request.getType())) {
                mSubscriptions.put(requestId, new Subscription(requestId, true,
                        request.getObjectId(), null, null, null));
            } else if ("RETRIEVE_LIST".equals(request.getType())) {
                mSubscriptions.put(requestId, new Subscription(requestId, false,
                        request.getObjectId(), request.getItemId(),
                        request.getData().optString("property"),
                        new ArrayList<>(request.getFilters())));
            }
        }
        OnSubscribeListener listener = mListeners.get(requestId);
        if (listener != null) {
            listener.onExecute(resp, requestId);
        }
        flushPushes();
    }

    public synchronized void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
        mListeners.put(requestId, listener);
    }

    /** Drops the listener and whatever its long request watched. */
    public synchronized void unregisterSubscribeListener(String requestId) {
        mListeners.remove(requestId);
        mSubscriptions.remove(requestId);
    }

    /**
     * The value as text: "" when missing; a list or object value gives its JSON text. A null or
     * empty itemId means the object's own property.
     */
    public synchronized String getPropertyStringValue(String objectId, String itemId, String key) {
        Object v = value(mObjects, objectId, itemId, key);
        return v == null ? "" : text(v);
    }

    /** The value as a number; 0 when missing or not a number. */
    public synchronized long getPropertyLongValue(String objectId, String itemId, String key) {
        Object v = value(mObjects, objectId, itemId, key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(((String) v).trim());
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** The value as a boolean: true, "true" (any case), "1" or a non-zero number. */
    public synchronized boolean getPropertyBoolValue(String objectId, String itemId, String key) {
        Object v = value(mObjects, objectId, itemId, key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            return "true".equalsIgnoreCase((String) v) || "1".equals(v);
        }
        return false;
    }

    // ---------------------------------------------------------------- requests

    private JsonResponse handle(JsonRequest req) {
        JSONObject before = snapshot();
        JSONObject out = new JSONObject();
        putOpt(out, "request_id", req.getRequestId());
        putOpt(out, "object_id", req.getObjectId());
        putOpt(out, "item_id", req.getItemId());
        try {
            JSONObject data = new JSONObject();
            Object answer = dispatch(req, data);
            put(out, "data", answer != null ? answer : data);
        } catch (Failure f) {
            if (f.keep) {
                changedFrom(before);
            } else {
                mObjects = before;
            }
            JSONObject error = f.extra != null ? f.extra : new JSONObject();
            put(error, "code", f.code);
            put(error, "description", f.getMessage());
            put(out, "error", error);
            return new JsonResponse(ResponseCodeType.ERROR, out);
        }
        changedFrom(before);
        return new JsonResponse(ResponseCodeType.SUCCESS, out);
    }

    /** Keeps the earliest store not yet pushed, so nested requests push every change once. */
    private void changedFrom(JSONObject before) {
        if (mUnpushed == null) {
            mUnpushed = before;
        }
    }

    /** Pushes the changes made since the earliest unpushed store, after the answer is given. */
    private void flushPushes() {
        JSONObject before = mUnpushed;
        mUnpushed = null;
        if (before != null) {
            pushChanges(before);
        }
    }

    /** Fills data (or returns another "data" value) for the request; changes the store. */
    private Object dispatch(JsonRequest req, JSONObject data) throws Failure {
        String type = req.getType() == null ? "" : req.getType();
        JSONObject in = req.getData();
        switch (type) {
            case "RETRIEVE_LIST":
                return retrieveList(req.getObjectId(), req.getItemId(), in.optString("property"),
                        req.getFilters());
            case "LIST_WORKFLOW_TEMPLATES":
                return retrieveList(req.getObjectId(), null, "workflow_templates", req.getFilters());
            case "CREATE_TODO":
                createTodo(req, data);
                return null;
            case "BOARD_REORDER_TODO":
                reorderTodo(req);
                return null;
            case "MOVE_TODO":
                moveTodo(req);
                return null;
            case "SET_LOCAL_MODE":
                put(props(object(req.getObjectId())), "is_local_mode", in.optBoolean("is_local_mode"));
                return null;
            case "SUBSCRIBE_GROUP":
                object(req.getObjectId());
                put(data, "event", new JSONArray().put(event("GROUP_SUBSCRIBED")));
                return null;
            case "UNSUBSCRIBE_GROUP":
                object(req.getObjectId());
                mSubscriptions.remove(req.getRequestId());
                return null;
            case "UPDATE_USER_BOARD":
                updateItem(object(req.getObjectId()), req.getItemId(), in);
                return null;
            case "UPDATE_ORG_PUBLIC_BOARD":
                updateOrgPublicBoard(req);
                return null;
            case "add_integration":
            case "remove_integration":
                setIntegration(req, "add_integration".equals(type));
                return null;
            case "GET_WORKFLOW_STEP_BY_BASE_OBJECT":
                stepByBaseObject(req, data);
                return null;
            case "READ_BOARD_BY_ACCESS_TOKEN":
                readBoardByAccessToken(in.optString("access_token"), data);
                return null;
            case "ADD_WORKFLOW_STEP":
                addWorkflowStep(req, data);
                return null;
            case "DELETE_WORKFLOW_STEP":
                deleteWorkflowStep(req);
                return null;
            case "SKIP_WORKFLOW_STEP":
                skipWorkflowStep(req);
                return null;
            case "CANCEL_WORKFLOW":
                put(item(object(req.getObjectId()), in.optString("workflow_id")), "status",
                        STATUS_CANCELED);
                return null;
            case "UPDATE_WORKFLOW_STATUS":
                put(item(object(req.getObjectId()), in.optString("workflow_id")), "status",
                        in.optInt("workflow_status"));
                return null;
            case "BATCH_UPDATE_WORKFLOW_STEP":
                batchUpdateSteps(req);
                return null;
            case "USE_WORKFLOW_TEMPLATE":
                useTemplate(req, data);
                return null;
            case "DELETE_BOARD":
                deleteBoard(req.getObjectId());
                return null;
            case "DOWNLOAD_RESOURCE":
                download(req, data);
                return null;
            case "GLOBAL_SEARCH":
                return search(req);
            case "GLOBAL_SEARCH_CLEAR_CACHE":
                if (in.has("sequence")) {
                    mSearches.remove(in.optString("sequence"));
                } else {
                    mSearches.clear();
                }
                return null;
            default:
                throw new Failure(400, "unknown request type: " + type);
        }
    }

    /** {"data": [ids]} for todos/files, else {"<property>": [{"id"}...]}; filters are bool keys. */
    private Object retrieveList(String objectId, String itemId, String property, List<String> filters)
            throws Failure {
        JSONObject obj = object(objectId);
        if (!isEmpty(itemId)) {
            item(obj, itemId);
        }
        if (isEmpty(property)) {
            throw new Failure(400, "no list property");
        }
        List<String> ids = listIds(mObjects, objectId, itemId, property, filters);
        if (ID_ARRAY_LISTS.contains(property)) {
            return new JSONArray(ids);
        }
        JSONObject data = new JSONObject();
        put(data, property, rows(ids, null));
        return data;
    }

    private void createTodo(JsonRequest req, JSONObject data) throws Failure {
        JSONObject obj = object(req.getObjectId());
        JSONObject in = req.getData();
        if (isEmpty(in.optString("name"))) {
            throw new Failure(400, "todo name is empty");
        }
        String id = newItemId(obj, "todo");
        JSONObject todo = new JSONObject();
        for (String key : keys(in)) {
            put(todo, key, in.opt(key));
        }
        put(todo, "is_open", true);
        put(todo, "is_complete", false);
        put(todo, "creator", mUserId);
        put(todo, "created_time", System.currentTimeMillis());
        put(todo, "sequence", nextSequence(obj));
        put(child(obj, "items"), id, todo);
        list(props(obj), "todos").put(id);
        put(data, "todo_id", id);
    }

    /** Moves the todo, with its properties, to the end of to_board_id's "todos" under a new id. */
    private void moveTodo(JsonRequest req) throws Failure {
        JSONObject from = object(req.getObjectId());
        JSONObject to = object(req.getData().optString("to_board_id"));
        JSONObject todo = item(from, req.getItemId());
        List<String> ids = strings(list(props(from), "todos"));
        ids.remove(req.getItemId());
        put(props(from), "todos", new JSONArray(ids));
        child(from, "items").remove(req.getItemId());
        String id = newItemId(to, "todo");
        put(todo, "sequence", nextSequence(to));
        put(child(to, "items"), id, todo);
        list(props(to), "todos").put(id);
    }

    /** Moves src_todo before before_todo in the binder's "todos" list, or to its end. */
    private void reorderTodo(JsonRequest req) throws Failure {
        JSONObject obj = object(req.getObjectId());
        JSONObject in = req.getData();
        List<String> ids = strings(list(props(obj), "todos"));
        String src = in.optString("src_todo");
        if (!ids.remove(src)) {
            throw new Failure(404, "todo not found: " + src);
        }
        if (in.has("before_todo")) {
            int at = ids.indexOf(in.optString("before_todo"));
            if (at < 0) {
                throw new Failure(404, "todo not found: " + in.optString("before_todo"));
            }
            ids.add(at, src);
        } else {
            ids.add(src);
        }
        put(props(obj), "todos", new JSONArray(ids));
    }

    /** Sets every data item on the item; an "accessed_time" of 0 means now. */
    private void updateItem(JSONObject obj, String itemId, JSONObject in) throws Failure {
        JSONObject item = item(obj, itemId);
        for (String key : keys(in)) {
            Object v = in.opt(key);
            if ("accessed_time".equals(key) && v instanceof Number && ((Number) v).longValue() == 0) {
                v = System.currentTimeMillis();
            }
            put(item, key, v);
        }
    }

    /**
     * Sent on the user's object with the board as item: the item there if the user's object holds
     * it, else the item of that id in any object (the org listing its public board).
     */
    private void updateOrgPublicBoard(JsonRequest req) throws Failure {
        JSONObject user = object(req.getObjectId());
        String itemId = req.getItemId();
        if (child(user, "items").has(itemId == null ? "" : itemId)) {
            updateItem(user, itemId, req.getData());
            return;
        }
        for (String objectId : keys(mObjects)) {
            JSONObject obj = mObjects.optJSONObject(objectId);
            if (child(obj, "items").has(itemId == null ? "" : itemId)) {
                updateItem(obj, itemId, req.getData());
                return;
            }
        }
        throw new Failure(404, "board not found: " + itemId);
    }

    /** Sets "is_subscribed" on the org's item whose "integration_sequence" matches. */
    private void setIntegration(JsonRequest req, boolean subscribed) throws Failure {
        JSONObject obj = object(req.getObjectId());
        String seq = text(req.getData().opt("integration_sequence"));
        for (String id : keys(child(obj, "items"))) {
            JSONObject item = child(obj, "items").optJSONObject(id);
            if (item != null && item.has("integration_sequence")
                    && text(item.opt("integration_sequence")).equals(seq)) {
                put(item, "is_subscribed", subscribed);
                return;
            }
        }
        throw new Failure(404, "integration not found: " + seq);
    }

    private void stepByBaseObject(JsonRequest req, JSONObject data) throws Failure {
        JSONObject obj = object(req.getObjectId());
        String base = req.getData().optString("base_object_id");
        for (String id : keys(child(obj, "items"))) {
            JSONObject item = child(obj, "items").optJSONObject(id);
            if (item != null && !isEmpty(base) && base.equals(text(item.opt("base_object")))
                    && !item.optBoolean("is_deleted")) {
                put(data, "workflow_id", text(item.opt("workflow")));
                put(data, "step_id", id);
                return;
            }
        }
        throw new Failure(404, "no workflow step for " + base);
    }

    /** The object whose own "access_token" property equals the token. */
    private void readBoardByAccessToken(String token, JSONObject data) throws Failure {
        for (String objectId : keys(mObjects)) {
            Object v = props(mObjects.optJSONObject(objectId)).opt("access_token");
            if (!isEmpty(token) && v != null && token.equals(text(v))) {
                put(data, "access_board_id", objectId);
                return;
            }
        }
        throw new Failure(404, "invalid access token");
    }

    /**
     * Adds a step to the workflow (itemId) of the binder: the type's JSON ("esign", "todo" or
     * "transaction") becomes a new item of the binder, its base object, listed in "signatures",
     * "todos" or "transactions"; the step is inserted in the workflow's "steps" by order number.
     */
    private void addWorkflowStep(JsonRequest req, JSONObject data) throws Failure {
        JSONObject obj = object(req.getObjectId());
        JSONObject wf = item(obj, req.getItemId());
        JSONObject in = req.getData();
        int type = in.optInt("type");
        String jsonKey;
        String listKey;
        String prefix;
        if (type == 50) {
            jsonKey = "esign";
            listKey = "signatures";
            prefix = "signature";
        } else if (type == 60) {
            jsonKey = "todo";
            listKey = "todos";
            prefix = "todo";
        } else if (type == 20 || type == 30 || type == 40 || type == 41) {
            jsonKey = "transaction";
            listKey = "transactions";
            prefix = "transaction";
        } else {
            throw new Failure(400, "unsupported step type: " + type);
        }
        JSONObject fields;
        try {
            fields = new JSONObject(in.optString(jsonKey));
        } catch (JSONException e) {
            throw new Failure(400, "invalid " + jsonKey);
        }
        long sequence = nextSequence(obj);
        List<String> assignees = new ArrayList<>();
        String baseId = addItem(obj, prefix, fields, assignees);
        put(child(obj, "items").optJSONObject(baseId), "sequence", sequence);
        if (type == 60) {
            put(child(obj, "items").optJSONObject(baseId), "is_open", true);
            put(child(obj, "items").optJSONObject(baseId), "is_complete", false);
        }
        list(props(obj), listKey).put(baseId);

        String stepId = newItemId(obj, "step");
        JSONObject step = new JSONObject();
        put(step, "name", in.optString("name"));
        put(step, "type", type);
        put(step, "tmp_board_id", in.opt("tmp_board_id"));
        put(step, "tmp_board_view_token", in.opt("tmp_board_view_token"));
        put(step, "order_number", in.opt("order_number"));
        put(step, "workflow", req.getItemId());
        put(step, "base_object", baseId);
        put(step, "assignees", new JSONArray(assignees));
        put(step, "sequence", sequence + 1);
        put(step, "created_time", System.currentTimeMillis());
        put(child(obj, "items"), stepId, step);

        List<String> steps = strings(list(wf, "steps"));
        double order = number(in.opt("order_number"));
        int at = steps.size();
        for (int i = 0; i < steps.size(); i++) {
            JSONObject other = child(obj, "items").optJSONObject(steps.get(i));
            if (other != null && number(other.opt("order_number")) > order) {
                at = i;
                break;
            }
        }
        steps.add(at, stepId);
        put(wf, "steps", new JSONArray(steps));
        put(wf, "total_steps", steps.size());
        put(data, "step_id", stepId);
        put(data, "base_object_id", baseId);
    }

    /**
     * Adds an item of the fields; an array of objects becomes items, listed by their ids. An
     * "assignee_user_id" also sets "assignee": the binder's member item with that "user_id" (or
     * the user id itself), collected into assignees.
     */
    private String addItem(JSONObject obj, String prefix, JSONObject fields, List<String> assignees) {
        String id = newItemId(obj, prefix);
        JSONObject item = new JSONObject();
        put(child(obj, "items"), id, item);
        for (String key : keys(fields)) {
            Object v = fields.opt(key);
            JSONArray arr = v instanceof JSONArray ? (JSONArray) v : null;
            if (arr != null && arr.length() > 0 && arr.opt(0) instanceof JSONObject) {
                JSONArray ids = new JSONArray();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject sub = arr.optJSONObject(i);
                    ids.put(addItem(obj, prefix + "_" + singular(key),
                            sub != null ? sub : new JSONObject(), assignees));
                }
                v = ids;
            }
            put(item, key, v);
            if ("assignee_user_id".equals(key) && !text(v).isEmpty()) {
                String member = text(v);
                JSONObject items = child(obj, "items");
                for (String memberId : keys(items)) {
                    JSONObject m = items.optJSONObject(memberId);
                    if (m != null && member.equals(text(m.opt("user_id")))) {
                        member = memberId;
                        break;
                    }
                }
                put(item, "assignee", member);
                if (!assignees.contains(member)) {
                    assignees.add(member);
                }
            }
        }
        return id;
    }

    /** Drops the step from the workflow's "steps" and marks it deleted. */
    private void deleteWorkflowStep(JsonRequest req) throws Failure {
        JSONObject obj = object(req.getObjectId());
        JSONObject wf = item(obj, req.getItemId());
        String stepId = req.getData().optString("step_id");
        List<String> steps = strings(list(wf, "steps"));
        if (!steps.remove(stepId)) {
            throw new Failure(404, "step not found: " + stepId);
        }
        put(item(obj, stepId), "is_deleted", true);
        put(wf, "steps", new JSONArray(steps));
        put(wf, "total_steps", steps.size());
    }

    private void skipWorkflowStep(JsonRequest req) throws Failure {
        JSONObject obj = object(req.getObjectId());
        JSONObject in = req.getData();
        JSONObject wf = item(obj, in.optString("workflow_id"));
        String stepId = in.optString("step_id");
        if (!strings(list(wf, "steps")).contains(stepId)) {
            throw new Failure(404, "step not found: " + stepId);
        }
        put(item(obj, stepId), "status", STATUS_SKIPPED);
    }

    /** Sets each step's order number, then sorts the workflow's "steps" by order number. */
    private void batchUpdateSteps(JsonRequest req) throws Failure {
        JSONObject obj = object(req.getObjectId());
        JSONObject wf = item(obj, req.getItemId());
        JSONArray updates = req.getData().optJSONArray("steps");
        if (updates == null) {
            throw new Failure(400, "no steps");
        }
        final List<String> steps = strings(list(wf, "steps"));
        for (int i = 0; i < updates.length(); i++) {
            String stepId = updates.optJSONObject(i) == null ? "" : updates.optJSONObject(i).optString("step_id");
            if (!steps.contains(stepId)) {
                throw new Failure(404, "step not found: " + stepId);
            }
            put(item(obj, stepId), "order_number", updates.optJSONObject(i).opt("order_number"));
        }
        final JSONObject items = child(obj, "items");
        steps.sort((a, b) -> Double.compare(number(items.optJSONObject(a).opt("order_number")),
                number(items.optJSONObject(b).opt("order_number"))));
        put(wf, "steps", new JSONArray(steps));
    }

    /**
     * Creates a board copied from the template board (its properties and items), named and with
     * the welcome message given, and lists it for the user as an item with "board_id" in the
     * user's "boards". When the user's "max_boards" (if above 0) is exceeded, the board stays but
     * the answer is ERROR 413 with its "board_id".
     */
    private void useTemplate(JsonRequest req, JSONObject data) throws Failure {
        JSONObject user = object(req.getObjectId());
        JSONObject in = req.getData();
        JSONObject board = new JSONObject();
        if (in.has("template_board_id")) {
            JSONObject template = object(in.optString("template_board_id"));
            try {
                board = new JSONObject(template.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            props(board).remove("is_template");
            put(props(board), "template_board_id", in.optString("template_board_id"));
        }
        child(board, "items");
        if (in.has("name")) {
            put(props(board), "name", in.optString("name"));
        }
        put(props(board), "welcome_msg", in.optString("welcome_msg"));
        put(props(board), "creator", mUserId);
        put(props(board), "created_time", System.currentTimeMillis());
        int n = 1;
        while (mObjects.has("board" + n)) {
            n++;
        }
        String boardId = "board" + n;
        put(mObjects, boardId, board);

        String userBoardId = newItemId(user, "userboard");
        JSONObject userBoard = new JSONObject();
        put(userBoard, "board_id", boardId);
        put(userBoard, "is_owner", true);
        put(userBoard, "accessed_time", System.currentTimeMillis());
        put(child(user, "items"), userBoardId, userBoard);
        JSONArray boards = list(props(user), "boards").put(userBoardId);
        put(data, "board_id", boardId);

        long max = (long) number(props(user).opt("max_boards"));
        if (max > 0 && boards.length() > max) {
            JSONObject extra = new JSONObject();
            put(extra, "board_id", boardId);
            // the board is kept although the request fails
            throw new Failure(413, "board limit exceeded", extra, true);
        }
    }

    /** Removes the binder object and every item (in any object) whose "board_id" names it. */
    private void deleteBoard(String objectId) throws Failure {
        object(objectId);
        mObjects.remove(objectId);
        for (String id : keys(mObjects)) {
            JSONObject obj = mObjects.optJSONObject(id);
            for (String itemId : keys(child(obj, "items"))) {
                JSONObject item = child(obj, "items").optJSONObject(itemId);
                if (item != null && objectId.equals(text(item.opt("board_id")))) {
                    removeItem(obj, itemId);
                }
            }
        }
    }

    /** Writes the property's value (or copies the local file it names) under the temp folder. */
    private void download(JsonRequest req, JSONObject data) throws Failure {
        String objectId = req.getObjectId();
        String itemId = req.getItemId();
        JSONObject obj = object(objectId);
        if (!isEmpty(itemId)) {
            item(obj, itemId);
        }
        String key = req.getData().optString("property");
        Object v = value(mObjects, objectId, itemId, key);
        String value = v == null ? "" : text(v);
        if (value.isEmpty()) {
            throw new Failure(404, "no resource: " + key);
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "isdk-stand-in");
        File source = new File(value);
        String name = (objectId + "_" + (itemId == null ? "" : itemId) + "_" + key)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        boolean copy = value.length() < 1024 && source.isFile();
        if (copy && source.getName().lastIndexOf('.') > 0) {
            name += source.getName().substring(source.getName().lastIndexOf('.'));
        }
        File target = new File(dir, name);
        try {
            Files.createDirectories(dir.toPath());
            if (copy) {
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.write(target.toPath(), value.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new Failure(500, "download failed: " + e.getMessage());
        }
        put(data, "path", target.getAbsolutePath());
    }

    /**
     * Searches the user's binders (objects named by "board_id" of the user's items) and their
     * items for all words of data "text" (case-insensitive, in string values). Optional data:
     * "board_id" (one binder), "item_type" ("board" or the list holding the item), "aggregated"
     * (one "board" row per binder with any hit), "sequence" (the cached result of an earlier
     * search).
     */
    private Object search(JsonRequest req) throws Failure {
        JSONObject user = object(req.getObjectId());
        JSONObject in = req.getData();
        if (in.has("sequence")) {
            JSONObject cached = mSearches.get(in.optString("sequence"));
            if (cached == null) {
                throw new Failure(404, "search expired: " + in.optString("sequence"));
            }
            return cached;
        }
        List<String> words = new ArrayList<>();
        for (String w : in.optString("text").toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        if (words.isEmpty()) {
            throw new Failure(400, "no search text");
        }
        String onlyBoard = in.optString("board_id");
        String onlyType = in.optString("item_type");
        JSONArray result = new JSONArray();
        JSONObject userItems = child(user, "items");
        for (String userBoardId : keys(userItems)) {
            JSONObject userBoard = userItems.optJSONObject(userBoardId);
            String boardId = userBoard == null ? "" : text(userBoard.opt("board_id"));
            JSONObject board = mObjects.optJSONObject(boardId);
            if (board == null || (!onlyBoard.isEmpty() && !onlyBoard.equals(boardId))) {
                continue;
            }
            if ((onlyType.isEmpty() || "board".equals(onlyType)) && matches(props(board), words)) {
                JSONObject row = new JSONObject();
                put(row, "board_id", boardId);
                put(row, "userboard_id", userBoardId);
                put(row, "item_type", "board");
                result.put(row);
            }
            JSONObject items = child(board, "items");
            for (String itemId : keys(items)) {
                String itemType = listHolding(board, itemId);
                if (!matches(items.optJSONObject(itemId), words)
                        || (!onlyType.isEmpty() && !onlyType.equals(itemType))) {
                    continue;
                }
                JSONObject row = new JSONObject();
                put(row, "board_id", boardId);
                put(row, "userboard_id", userBoardId);
                put(row, "item_object_id", boardId);
                put(row, "item_id", itemId);
                put(row, "item_type", itemType);
                if ("feeds".equals(itemType)) {
                    put(row, "feed_sequence", (long) number(items.optJSONObject(itemId).opt("sequence")));
                }
                result.put(row);
            }
        }
        if (in.optBoolean("aggregated")) {
            JSONArray grouped = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject hit = result.optJSONObject(i);
                if (seen.add(hit.optString("board_id"))) {
                    JSONObject row = new JSONObject();
                    put(row, "board_id", hit.optString("board_id"));
                    put(row, "userboard_id", hit.optString("userboard_id"));
                    put(row, "item_type", "board");
                    grouped.put(row);
                }
            }
            result = grouped;
        }
        String sequence = "search" + (++mSearchCount);
        JSONObject data = new JSONObject();
        put(data, "sequence", sequence);
        put(data, "count", result.length());
        put(data, "result", result);
        mSearches.put(sequence, data);
        return data;
    }

    private static boolean matches(JSONObject values, List<String> words) {
        if (values == null) {
            return false;
        }
        StringBuilder all = new StringBuilder();
        for (String key : keys(values)) {
            if (values.opt(key) instanceof String) {
                all.append(((String) values.opt(key)).toLowerCase(Locale.ROOT)).append('\n');
            }
        }
        for (String w : words) {
            if (all.indexOf(w) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The name of the object's list property holding the item, "item" when none does. */
    private static String listHolding(JSONObject obj, String itemId) {
        JSONObject props = props(obj);
        for (String key : keys(props)) {
            JSONArray arr = props.optJSONArray(key);
            if (arr != null && strings(arr).contains(itemId)) {
                return key;
            }
        }
        return "item";
    }

    // ---------------------------------------------------------------- pushes

    /** Pushes what changed between before and the current store to every subscription. */
    private void pushChanges(JSONObject before) {
        for (Subscription sub : new ArrayList<>(mSubscriptions.values())) {
            if (!mSubscriptions.containsKey(sub.requestId)) {
                continue;
            }
            if (sub.group) {
                if (!same(before.opt(sub.objectId), mObjects.opt(sub.objectId))) {
                    JSONObject data = new JSONObject();
                    put(data, "event", new JSONArray().put(event("GROUP_UPDATED")));
                    push(sub, data);
                }
            } else {
                pushListChanges(sub, before);
            }
        }
    }

    /**
     * Rows {"id", "operation": ADD|UPDATE|DELETE} under data.<property>; an item that changed, or
     * moved in the list, is an UPDATE (a file's upload or convert change carries an "event");
     * a reorder also sets "<singular>_order_update": true. For "boards", a change of a board's
     * "last_feed*" keys is pushed as the event GROUP_BOARD_UPDATE with its "group_board_id".
     */
    private void pushListChanges(Subscription sub, JSONObject before) {
        List<String> oldIds = listIds(before, sub.objectId, sub.itemId, sub.property, sub.filters);
        List<String> newIds = listIds(mObjects, sub.objectId, sub.itemId, sub.property, sub.filters);
        List<String> oldCommon = new ArrayList<>(oldIds);
        oldCommon.retainAll(newIds);
        List<String> newCommon = new ArrayList<>(newIds);
        newCommon.retainAll(oldIds);
        Set<String> moved = moved(oldCommon, newCommon);

        JSONArray rows = new JSONArray();
        JSONArray events = new JSONArray();
        for (String id : newIds) {
            if (!oldIds.contains(id)) {
                rows.put(row(id, "ADD"));
                continue;
            }
            JSONObject was = itemOf(before, sub.objectId, id);
            JSONObject now = itemOf(mObjects, sub.objectId, id);
            if (!same(was, now) || moved.contains(id)) {
                JSONObject row = row(id, "UPDATE");
                JSONObject event = fileEvent(was, now);
                if (event != null) {
                    put(row, "event", event);
                }
                rows.put(row);
            }
            if ("boards".equals(sub.property) && feedChanged(was, now)) {
                JSONObject event = event("GROUP_BOARD_UPDATE");
                put(event, "group_board_id", id);
                events.put(event);
            }
        }
        for (String id : oldIds) {
            if (!newIds.contains(id)) {
                rows.put(row(id, "DELETE"));
            }
        }
        if (rows.length() > 0) {
            JSONObject data = new JSONObject();
            put(data, sub.property, rows);
            if (!moved.isEmpty()) {
                put(data, singular(sub.property) + "_order_update", true);
            }
            push(sub, data);
        }
        if (events.length() > 0) {
            JSONObject data = new JSONObject();
            put(data, "event", events);
            push(sub, data);
        }
    }

    private void push(Subscription sub, JSONObject data) {
        OnSubscribeListener listener = mListeners.get(sub.requestId);
        if (listener == null) {
            return;
        }
        JSONObject out = new JSONObject();
        putOpt(out, "request_id", sub.requestId);
        putOpt(out, "object_id", sub.objectId);
        putOpt(out, "item_id", sub.itemId);
        put(out, "data", data);
        listener.onResponse(new JsonResponse(ResponseCodeType.SUCCESS, out), sub.requestId);
    }

    /** Common ids not on a longest run kept in order: the ones that moved. */
    private static Set<String> moved(List<String> oldOrder, List<String> newOrder) {
        int n = newOrder.size();
        int[] pos = new int[n];
        int[] len = new int[n];
        int[] prev = new int[n];
        int best = -1;
        for (int i = 0; i < n; i++) {
            pos[i] = oldOrder.indexOf(newOrder.get(i));
            len[i] = 1;
            prev[i] = -1;
            for (int j = 0; j < i; j++) {
                if (pos[j] < pos[i] && len[j] + 1 > len[i]) {
                    len[i] = len[j] + 1;
                    prev[i] = j;
                }
            }
            if (best < 0 || len[i] > len[best]) {
                best = i;
            }
        }
        Set<String> moved = new HashSet<>(newOrder);
        for (int i = best; i >= 0; i = prev[i]) {
            moved.remove(newOrder.get(i));
        }
        return moved;
    }

    private static JSONObject fileEvent(JSONObject was, JSONObject now) {
        if (now == null || was == null) {
            return null;
        }
        if (now.has("upload_status") && !same(was.opt("upload_status"), now.opt("upload_status"))
                || now.has("progress") && !same(was.opt("progress"), now.opt("progress"))) {
            JSONObject event = event("FILE_UPLOAD");
            put(event, "upload_status", now.opt("upload_status"));
            put(event, "progress", now.opt("progress"));
            return event;
        }
        if (now.has("file_convert_status")
                && !same(was.opt("file_convert_status"), now.opt("file_convert_status"))) {
            JSONObject event = event("FILE_CONVERT_STATUS_CHANGED");
            put(event, "file_convert_status", now.opt("file_convert_status"));
            return event;
        }
        return null;
    }

    private static boolean feedChanged(JSONObject was, JSONObject now) {
        Set<String> keys = new HashSet<>();
        if (was != null) {
            keys.addAll(keys(was));
        }
        if (now != null) {
            keys.addAll(keys(now));
        }
        for (String key : keys) {
            if (key.startsWith("last_feed") && !same(was == null ? null : was.opt(key),
                    now == null ? null : now.opt(key))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- store helpers

    /** The ids of a list property (of the object, or of its item), kept by the bool filters. */
    private static List<String> listIds(JSONObject store, String objectId, String itemId,
                                        String property, List<String> filters) {
        List<String> ids = new ArrayList<>();
        Object v = value(store, objectId, itemId, property);
        if (!(v instanceof JSONArray)) {
            return ids;
        }
        for (String id : strings((JSONArray) v)) {
            JSONObject item = itemOf(store, objectId, id);
            boolean keep = true;
            for (String filter : filters == null ? new ArrayList<String>() : filters) {
                keep &= item != null && item.optBoolean(filter);
            }
            if (keep) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static Object value(JSONObject store, String objectId, String itemId, String key) {
        JSONObject obj = objectId == null ? null : store.optJSONObject(objectId);
        if (obj == null || key == null) {
            return null;
        }
        JSONObject holder = isEmpty(itemId) ? obj.optJSONObject("properties") : itemOf(store, objectId, itemId);
        Object v = holder == null ? null : holder.opt(key);
        return v == JSONObject.NULL ? null : v;
    }

    private static JSONObject itemOf(JSONObject store, String objectId, String itemId) {
        JSONObject obj = objectId == null ? null : store.optJSONObject(objectId);
        JSONObject items = obj == null ? null : obj.optJSONObject("items");
        return items == null || itemId == null ? null : items.optJSONObject(itemId);
    }

    private JSONObject object(String objectId) throws Failure {
        JSONObject obj = objectId == null ? null : mObjects.optJSONObject(objectId);
        if (obj == null) {
            throw new Failure(404, "object not found: " + objectId);
        }
        return obj;
    }

    private static JSONObject item(JSONObject obj, String itemId) throws Failure {
        JSONObject item = itemId == null ? null : child(obj, "items").optJSONObject(itemId);
        if (item == null) {
            throw new Failure(404, "item not found: " + itemId);
        }
        return item;
    }

    /** Removes the item and its id from every list property of the object and its items. */
    private static void removeItem(JSONObject obj, String itemId) {
        child(obj, "items").remove(itemId);
        List<JSONObject> holders = new ArrayList<>();
        holders.add(props(obj));
        JSONObject items = child(obj, "items");
        for (String id : keys(items)) {
            if (items.optJSONObject(id) != null) {
                holders.add(items.optJSONObject(id));
            }
        }
        for (JSONObject holder : holders) {
            for (String key : keys(holder)) {
                JSONArray arr = holder.optJSONArray(key);
                if (arr != null && strings(arr).contains(itemId)) {
                    List<String> ids = strings(arr);
                    ids.remove(itemId);
                    put(holder, key, new JSONArray(ids));
                }
            }
        }
    }

    private static String newItemId(JSONObject obj, String prefix) {
        JSONObject items = child(obj, "items");
        int n = 1;
        while (items.has(prefix + n)) {
            n++;
        }
        return prefix + n;
    }

    /** One more than the highest "sequence" of the object's items. */
    private static long nextSequence(JSONObject obj) {
        long max = 0;
        JSONObject items = child(obj, "items");
        for (String id : keys(items)) {
            JSONObject item = items.optJSONObject(id);
            if (item != null) {
                max = Math.max(max, (long) number(item.opt("sequence")));
            }
        }
        return max + 1;
    }

    private JSONObject snapshot() {
        try {
            return new JSONObject(mObjects.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject props(JSONObject obj) {
        return child(obj, "properties");
    }

    private static JSONObject child(JSONObject parent, String key) {
        JSONObject c = parent.optJSONObject(key);
        if (c == null) {
            c = new JSONObject();
            put(parent, key, c);
        }
        return c;
    }

    private static JSONArray list(JSONObject holder, String key) {
        JSONArray arr = holder.optJSONArray(key);
        if (arr == null) {
            arr = new JSONArray();
            put(holder, key, arr);
        }
        return arr;
    }

    private static JSONArray rows(List<String> ids, String operation) {
        JSONArray rows = new JSONArray();
        for (String id : ids) {
            rows.put(row(id, operation));
        }
        return rows;
    }

    private static JSONObject row(String id, String operation) {
        JSONObject row = new JSONObject();
        put(row, "id", id);
        if (operation != null) {
            put(row, "operation", operation);
        }
        return row;
    }

    private static JSONObject event(String name) {
        JSONObject e = new JSONObject();
        put(e, "name", name);
        return e;
    }

    private static String singular(String property) {
        if (property.endsWith("ies")) {
            return property.substring(0, property.length() - 3) + "y";
        }
        return property.endsWith("s") ? property.substring(0, property.length() - 1) : property;
    }

    private static List<String> strings(JSONArray arr) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.optString(i));
        }
        return out;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                out.add(it.next());
            }
        }
        return out;
    }

    private static String text(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return "";
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : v.toString();
        }
        return v.toString();
    }

    private static double number(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Deep equality of stored values (numbers by value, objects regardless of key order). */
    private static boolean same(Object a, Object b) {
        if (a == JSONObject.NULL) {
            a = null;
        }
        if (b == JSONObject.NULL) {
            b = null;
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a;
            JSONObject y = (JSONObject) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (String key : keys(x)) {
                if (!y.has(key) || !same(x.opt(key), y.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a;
            JSONArray y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!same(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void putOpt(JSONObject o, String key, Object value) {
        if (value != null) {
            put(o, key, value);
        }
    }
}
