package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {

    interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> todos);

        void onTodoListUpdated(List<AbsTodo> todos);

        void onTodoListDeleted(List<AbsTodo> todos);
    }

    void init(BinderObject binder, OnBinderTodoCallback callback);

    void cleanup();

    void subscribe(Callback<List<AbsTodo>> callback);

    void retrieveAllTodoList(Callback<List<AbsTodo>> callback);

    void retrieveOpenedTodoList(Callback<List<AbsTodo>> callback);

    void retrieveCompletedTodoList(Callback<List<AbsTodo>> callback);

    /**
     * Both deprecated createTodo overloads take a subset of the parameters of the seven-argument
     * form, which adds the editor types and localMode.
     */
    @Deprecated
    void createTodo(String title, String message, List<String> users, Callback<BinderTodo> callback);

    @Deprecated
    void createTodo(String title, String message, List<String> users, int editableEditorType,
                    int completableEditorType, Callback<BinderTodo> callback);

    void createTodo(String title, String message, List<String> users, int editableEditorType,
                    int completableEditorType, boolean localMode, Callback<BinderTodo> callback);

    void moveTodo(AbsTodo todo, AbsTodo beforeTodo, Callback<Void> callback);

    void moveTodo(BinderTodo todo, UserBinder userBinder, Callback<Void> callback);
}
