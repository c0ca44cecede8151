/*
 * Null-tolerant collection helpers: null counts as empty and prints as "null", and any other
 * collection prints its elements like [a, b].
 */
package com.belrazo.binder.model.util;

import java.util.Arrays;
import java.util.Collection;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String toString(Collection<?> collection) {
        return collection == null ? "null" : Arrays.toString(collection.toArray());
    }
}
