package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.TodoFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {

    /**
     * SDK handle taken once from SdkFactory in the constructor and used for every request,
     * listener registration and property lookup.
     */
    private MxBinderSdk binderSdk;
    /**
     * Key of the registered subscribe listener, which is also the subscription's request id; null
     * or empty means no subscription is active.
     */
    private String subscribeId;
    /**
     * Binder whose object id every request carries; it stays null until init, so a request method
     * called earlier throws NullPointerException at getObjectId.
     */
    private BinderObject binderObject;
    /**
     * Receives batched created, updated and deleted pushes; once cleanup sets it to null, pushes
     * still change the cache but notify no one.
     */
    private OnBinderTodoCallback todoCallback;

    private Map<String, AbsTodo> todosById = new HashMap<>();

    public BinderTodoListInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binder, OnBinderTodoCallback cb) {
        // An inner binder only produces a warning; it is still stored and used like any other
        // binder.
        if (binder instanceof InnerBinder) {
            Log.w("BinderTodoListInteractor", "init: inner binder not support offline!");
        }

        binderObject = binder;
        todoCallback = cb;
    }

    @Override
    public void cleanup() {
        // Unregisters first so no further pushes arrive, then drops the change listener.
        unsubscribe();
        todoCallback = null;
    }

    @Override
    public void subscribe(final Callback<List<AbsTodo>> callback) {
        // A second subscribe replaces the earlier listener instead of adding one, because the old
        // key is unregistered before the new UUID is made.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handleListResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleTodoUpdates(resp);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "todos");

        Log.i("BinderTodoListInteractor", "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveAllTodoList(final Callback<List<AbsTodo>> callback) {
        // One-shot fetch with no subscription; the reply still goes through handleListResponse, so
        // it fills and reuses the same cache as subscribe.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");

        Log.i("BinderTodoListInteractor", "retrieveAllTodoList(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleListResponse(resp, callback);
            }

        });
    }

    @Override
    public void retrieveOpenedTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        // Same request as the full list plus a single is_open filter; the completed variant below
        // uses is_complete instead.
        req.addFilter("is_open");

        Log.i("BinderTodoListInteractor", "retrieveOpenedTodoList(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleListResponse(resp, callback);
            }

        });
    }

    @Override
    public void retrieveCompletedTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        req.addFilter("is_complete");

        Log.i("BinderTodoListInteractor", "retrieveCompletedTodoList(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleListResponse(resp, callback);
            }

        });
    }

    @Override
    @Deprecated
    public void createTodo(String title, String message, List<String> users, final Callback<BinderTodo> callback) {
        // Passing -1 for both editor types means neither editor field is added to the request.
        createTodo(title, message, users, -1, -1, callback);
    }

    @Override
    @Deprecated
    public void createTodo(String title, String message, List<String> users, int editableEditorType, int completableEditorType, final Callback<BinderTodo> callback) {
        // Keeps local mode on, so callers of the older overloads get the immediate result when the
        // request is pending.
        createTodo(title, message, users, editableEditorType, completableEditorType, true, callback);
    }

    @Override
    public void createTodo(String title, String message, List<String> users, int editableEditorType, int completableEditorType, final boolean localMode, final Callback<BinderTodo> callback) {
        // Only the title is required; an empty or null title throws before any request is built.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", title);
        if (!TextUtils.isEmpty(message)) {
            req.addDataItem("note", message);
        }
        if (users != null && !users.isEmpty()) {
            req.addDataItem("mentioned_user_ids", users);
        }
        // -1 means the editor type is not set
        if (editableEditorType != -1) {
            req.addDataItem("editable_editor_type", editableEditorType);
        }
        if (completableEditorType != -1) {
            req.addDataItem("completable_editor_type", completableEditorType);
        }

        Log.i("BinderTodoListInteractor", "createTodo(), req={}", req);
        // sendRequest returns a response at once and also calls the listener later. In local mode
        // a pending immediate response produces onCompleted here, and success in the listener is
        // skipped so it does not complete twice. Errors reach the callback through the listener in
        // both modes.
        JsonResponse resp = binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (!localMode) {
                        handleCreateResponse(resp, callback);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
        if (resp.isRequestPending() && localMode) {
            handleCreateResponse(resp, callback);
        }
    }

    @Override
    public void moveTodo(AbsTodo todo, AbsTodo beforeTodo, final Callback<Void> callback) {
        if (todo == null) {
            Log.w("BinderTodoListInteractor", "moveTodo(), <todo> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("src_todo", todo.getId());
        // Without beforeTodo the request carries only src_todo.
        if (beforeTodo != null) {
            req.addDataItem("before_todo", beforeTodo.getId());
        }

        Log.i("BinderTodoListInteractor", "moveTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void moveTodo(BinderTodo todo, UserBinder userBinder, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("MOVE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.setItemId(todo.getId());
        req.addDataItem("to_board_id", userBinder.getInnerBinder().getObjectId());

        Log.i("BinderTodoListInteractor", "moveTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    private void unsubscribe() {
        // Does nothing when no subscription exists, and clearing the id makes a repeated call a
        // no-op.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private void handleListResponse(JsonResponse resp, Callback<List<AbsTodo>> callback) {
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<AbsTodo> todoList = new ArrayList<>();
            String[] entries = resp.stringArrayValueWithKey("data");
            if (entries != null) {
                for (String todoId : entries) {
                    AbsTodo todo = todosById.get(todoId);
                    if (todo == null) {
                        String todoType = binderSdk.getPropertyStringValue(binderObject.getObjectId(), todoId, "todo_type");
                        todo = TodoFactory.newTodo(todoType);
                        todo.setId(todoId);
                        todo.setObjectId(binderObject.getObjectId());
                        todosById.put(todoId, todo);
                    }
                    todoList.add(todo);
                }
            }

            if (callback != null) {
                callback.onCompleted(todoList);
            }
        } else if (callback != null) {
            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }

    /**
     * Sorts each pushed entry by its operation into created, updated and deleted batches; other
     * operation values are ignored, as are non-success pushes.
     */
    private void handleTodoUpdates(JsonResponse resp) {
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<AbsTodo> created = null;
            List<AbsTodo> updated = null;
            List<AbsTodo> deleted = null;
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> datas = data.datasWithKey("todos");
                if (datas != null) {
                    for (JsonResponseData child : datas) {
                        String todoId = child.stringValueWithKey("id");
                        // The type is looked up for every entry, although only ADD uses it.
                        String todoType = binderSdk.getPropertyStringValue(binderObject.getObjectId(), todoId, "todo_type");
                        String todoAction = child.stringValueWithKey("operation");
                        if ("ADD".equals(todoAction)) {
                            AbsTodo todo = todosById.get(todoId);
                            // An ADD for an id already cached reuses that instance and still
                            // reports it as created.
                            if (todo == null) {
                                todo = TodoFactory.newTodo(todoType);
                                todo.setId(todoId);
                                todo.setObjectId(binderObject.getObjectId());
                                todosById.put(todoId, todo);
                            }
                            if (created == null) {
                                created = new ArrayList<>();
                            }
                            created.add(todo);
                        } else if ("UPDATE".equals(todoAction)) {
                            AbsTodo todo = todosById.get(todoId);
                            if (todo != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(todo);
                            }
                        } else if ("DELETE".equals(todoAction)) {
                            // DELETE removes the id from the cache and reports the removed
                            // instance; unknown ids are skipped.
                            AbsTodo todo = todosById.remove(todoId);
                            if (todo != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(todo);
                            }
                        }
                    }
                }
            }

            // Batches are delivered in the order created, updated, deleted, and empty ones are not
            // sent.
            if (todoCallback != null) {
                if (created != null && !created.isEmpty()) {
                    todoCallback.onTodoListCreated(created);
                }

                if (updated != null && !updated.isEmpty()) {
                    todoCallback.onTodoListUpdated(updated);
                }

                if (deleted != null && !deleted.isEmpty()) {
                    todoCallback.onTodoListDeleted(deleted);
                }
            }
        }
    }

    private void handleCreateResponse(JsonResponse resp, Callback<BinderTodo> callback) {
        BinderTodo todo = null;
        JsonResponseData data = resp.getDatas();
        if (data != null) {
            String id = data.stringValueWithKey("todo_id");
            todo = new BinderTodo();
            todo.setId(id);
            todo.setObjectId(binderObject.getObjectId());
        }

        if (callback != null) {
            callback.onCompleted(todo);
        }
    }
}
