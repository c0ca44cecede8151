package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;

public final class TodoFactory {

    private TodoFactory() {
    }

    /**
     * Every todo type is a plain BinderTodo for now.
     */
    public static AbsTodo newTodo(String todoType) {
        return new BinderTodo();
    }
}
