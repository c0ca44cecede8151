package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

/** Records what an interactor's callback was given; seeds the core stand-in. */
final class Rec<T> implements Interactor.Callback<T> {
    final List<T> results = new ArrayList<>();
    int errors;
    int code;

    @Override
    public void onCompleted(T result) {
        results.add(result);
    }

    @Override
    public void onError(int errorCode, String message) {
        errors++;
        code = errorCode;
    }

    /** The one result given, with no error. */
    T get() {
        assertEquals("errors (last code " + code + ")", 0, errors);
        assertEquals(1, results.size());
        return results.get(0);
    }

    /** One error of that code, and no result. */
    void failed(int errorCode) {
        assertEquals(0, results.size());
        assertEquals(1, errors);
        assertEquals(errorCode, code);
    }

    static MxBinderSdk sdk() {
        return MxBinderSdk.getInstance();
    }

    /** Loads the store with these objects and user U1. */
    static void load(String objects) {
        sdk().load("{\"user_id\":\"U1\",\"objects\":" + objects + "}");
    }

    static String ids(List<? extends EntityBase> list) {
        List<String> ids = new ArrayList<>();
        for (EntityBase e : list) {
            ids.add(e.getId());
        }
        return ids.toString();
    }
}
