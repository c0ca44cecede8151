/*
 * Keeps one shared instance, built lazily under the class lock on the first getInstance call, and
 * hands out the single GroupManager created with it, so every caller gets the same group object
 * holder.
 */
package com.belrazo.core;

import androidx.annotation.NonNull;

/**
 * Process-wide entry to the managers of the signed-in user's data.
 */
public class MEPCoreManager {
    private static MEPCoreManager instance = null;
    private final GroupManager groupManager = new GroupManager();

    private MEPCoreManager() {
    }

    public static synchronized MEPCoreManager getInstance() {
        if (instance == null) {
            instance = new MEPCoreManager();
        }
        return instance;
    }

    @NonNull
    public GroupManager getGroupManager() {
        return groupManager;
    }
}
