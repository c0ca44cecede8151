package com.belrazo.meetsdk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.meetsdk.error.SessionError;
import com.belrazo.mxcb.CBTabObject;

import java.util.Collection;

/**
 * Co-browse of a live session: the host starts a shared browser, attendees join it, and whoever
 * has control drives its tabs and tools.
 */
public interface CoBrowseProvider {

    void startCoBrowse(@NonNull Config config, @Nullable OnConnectionListener listener,
                       @Nullable ApiCallback<Void> apiCallback);

    void joinCoBrowse(@NonNull Config config, @Nullable OnConnectionListener listener,
                      @Nullable ApiCallback<Void> apiCallback);

    void quitCoBrowse(@Nullable ApiCallback<Void> apiCallback);

    /**
     * Ends the co-browse for everyone in it.
     */
    void forceEndCoBrowse(@Nullable ApiCallback<Void> apiCallback);

    @NonNull
    View getContentView();

    void openUrl(@NonNull String url, @Nullable ApiCallback<Void> apiCallback);

    @NonNull
    Collection<CBTabObject> getTabs();

    void selectTab(@NonNull CBTabObject tab);

    void closeTab(@NonNull CBTabObject tab);

    void getTool(@Nullable ApiCallback<Integer> apiCallback);

    void selectTool(int toolType, @Nullable ApiCallback<Void> apiCallback);

    @NonNull
    String getController();

    void assignControl(@NonNull String controller, @Nullable ApiCallback<Void> apiCallback);

    void startRecording(@Nullable ApiCallback<Void> apiCallback);

    void stopRecording(@Nullable ApiCallback<Void> apiCallback);

    void postLogToServer(String errLog);

    void setOnEventListener(@Nullable OnEventListener listener);

    class Config {
        public String name;
        public int brandColor;
        /**
         * The page opened first when starting.
         */
        public String url;
    }

    interface OnConnectionListener {
        /**
         * The error is null when the co-browse ended normally.
         */
        void onDisconnected(@Nullable SessionError error);
    }

    interface OnEventListener {
        void onControllerUpdated(String controller);

        void onOpenUrl();

        void onToolSwitched(int toolType);

        void onTabsUpdated();
    }
}
