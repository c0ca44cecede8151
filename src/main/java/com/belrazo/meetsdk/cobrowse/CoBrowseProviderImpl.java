/*
 * Adapts a shared CBProvider engine to the SDK's CoBrowseProvider API. Callers start or join a
 * conference, then drive tabs, tools, URLs, control and recording, and finally quit or force-end
 * it. Start and join both call init on the engine and then pass it an MXCBConfConfig built from
 * the live session's binder properties, plus a copy of the current network proxy. Every engine
 * result is relayed to the caller's optional ApiCallback, with CBErrorCode converted through
 * SessionErrorImp. A single connected flag is shared by the event listener, cleanup and
 * isComponentValid: successful start or join sets it, and quit, force-end, engine errors or a None
 * status after connecting clear it.
 */
package com.belrazo.meetsdk.cobrowse;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxcb.CBProvider;
import com.belrazo.mxcb.CBProvider.CBErrorCode;
import com.belrazo.mxcb.CBProvider.CBStatus;
import com.belrazo.mxcb.CBProvider.CBToolType;
import com.belrazo.mxcb.CBProvider.GetToolCallback;
import com.belrazo.mxcb.CBProvider.OnCBEventListener;
import com.belrazo.mxcb.CBTabObject;
import com.belrazo.mxcb.MXCBConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Serves both as the public provider and as an MxComponent, whose validity check reports the
 * connected flag.
 */
public class CoBrowseProviderImpl implements CoBrowseProvider, MxComponent {
    private static final String TAG = "CoBrowseProviderImpl";
    /**
     * Obtained from CBProvider.getInstance in the constructor; cleanup calls the static
     * releaseInstance but leaves this reference in place.
     */
    @NonNull private final CBProvider cbProvider;
    @NonNull private final MxBinderSdk binderSdk;
    @NonNull private final LiveSessionInteractor liveSessionInteractor;
    /**
     * Receives controller, URL, tool and tab events; while null those events are only logged.
     */
    @Nullable private OnEventListener eventListener;
    @Nullable
    private OnConnectionListener connectionListener;
    /**
     * Becomes true only in the success callback of startCoBrowse or joinCoBrowse.
     */
    private boolean connected = false;
    /**
     * Never reset, so only the first controller notification over this object's lifetime is
     * swallowed.
     */
    private boolean controllerInitialized = false; // this is a flag for onControllerUpdated event

    public CoBrowseProviderImpl(
        @NonNull Context context,
        @NonNull MxBinderSdk binderSdk,
        @NonNull LiveSessionInteractor liveSessionInteractor
    ) throws Exception {
        // Java runs every field initializer before the constructor body, whatever its position in
        // the source, so cbEventListener is already non-null when handed to the engine. Any
        // exception from getInstance propagates and no object is built.
        this.cbProvider = CBProvider.getInstance(new MutableContextWrapper(context), cbEventListener);
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInteractor;
    }

    /**
     * Runs on engine notifications and reads and writes the same connected flag and listener
     * fields as the public methods.
     */
    private final OnCBEventListener cbEventListener = new OnCBEventListener() {
        @Override
        public void onCBStatusNotification(CBProvider provider, CBStatus state) {
            // Only a move from connected to None reports a disconnect. A None status that arrives
            // while not connected, such as after quit has already cleared the flag, is just
            // logged, so this path does not report the same end twice.
            if (connected && state == CBStatus.None) {
                connected = false;
                if (connectionListener != null) {
                    connectionListener.onDisconnected(null);
                }
            }
            Log.d(TAG, "onCBStatusNotification: {}", state);
        }

        @Override
        public void onCBConnectionNotification(CBProvider provider, boolean isConnected) {
            Log.d(TAG, "onCBConnectionNotification: {}", isConnected);
        }

        @Override
        public void onCBErrorNotification(CBProvider provider, CBErrorCode code) {
            Log.d(TAG, "onCBErrorNotification: {}", code);
            // Unlike the status path, any error clears the flag and reports the error even when no
            // conference was connected.
            connected = false;
            if (connectionListener != null) {
                connectionListener.onDisconnected(SessionErrorImp.fromCBErrorCode(code));
            }
        }

        @Override
        public void onCBControllerNotification(CBProvider provider, String controller) {
            Log.d(TAG, "onCBControllerNotification: {}", controller);
            // The first notification is taken as the initial controller, so listeners hear only
            // later changes of control.
            if (!controllerInitialized) {
                controllerInitialized = true;
                return;
            }
            if (eventListener != null) {
                eventListener.onControllerUpdated(controller);
            }
        }

        @Override
        public void onCBOpenUrl(CBProvider provider) {
            Log.d(TAG, "onCBOpenUrl");
            if (eventListener != null) {
                eventListener.onOpenUrl();
            }
        }

        @Override
        public void onCBSwitchTool(CBProvider provider, CBToolType toolID) {
            Log.d(TAG, "onCBSwitchTool: {}", toolID);
            if (eventListener != null) {
                // The tool type reaches the listener as its int value, the same form getTool
                // returns and selectTool accepts.
                eventListener.onToolSwitched(toolID.getValue());
            }
        }

        @Override
        public void onCBTabUpdate(CBProvider provider) {
            Log.d(TAG, "onCBTabUpdate");
            if (eventListener != null) {
                eventListener.onTabsUpdated();
            }
        }
    };

    private MXCBConfConfig createConfig(@Nullable String dsId) {
        String binderId = liveSessionInteractor.getBinderId();
        String conferenceId = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_id");
        String host = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_address");
        String websocketUrl = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_url");
        int tcpPort = (int) binderSdk.getPropertyLongValue(binderId, "", "desktop_share_conf_port");
        MXCBConfConfig config = new MXCBConfConfig();
        // When dsId is null, the config keeps whatever default MXCBConfConfig sets.
        if(dsId != null) {
            config.dsId = dsId;
        }
        config.isNewCB = MEPCoreManager.getInstance().getGroupManager().getGroupObject().useNewCB();
        config.tpConfig.meetId = conferenceId;

        // The roster id is this user's own participant id in the live session.
        config.tpConfig.rosterId = liveSessionInteractor.getMyRoster().getParticipantId();
        config.tpConfig.serverAddr = String.format("wss://%s/ds", host);
        config.tpConfig.serverUrl = websocketUrl;
        config.tpConfig.token = binderSdk.getPropertyStringValue(binderId, "",
                "desktop_share_conf_token");
        config.tpConfig.tcpPort = tcpPort;
        config.serverHost = Uri.parse(websocketUrl).getHost();
        return config;
    }

    /**
     * Returns null when there is no current proxy or its host string is empty, so the engine then
     * gets no proxy. Otherwise it copies each field into a separate NetworkProxy object, so later
     * reassignment of fields on the shared proxy does not reach the engine's copy.
     */
    private static NetworkProxy copyProxy() {
        NetworkProxy curProxy = MXProxyInfoUtil.getInstance().getProxy();
        NetworkProxy cbProxy = null;
        if (curProxy != null && !TextUtils.isEmpty(curProxy.proxy)) {
            cbProxy = new NetworkProxy();
            cbProxy.proxy = curProxy.proxy;
            cbProxy.port = curProxy.port;
            cbProxy.authorization = curProxy.authorization;
            cbProxy.name = curProxy.name;
            cbProxy.pass = curProxy.pass;
            cbProxy.httpEnabled = curProxy.httpEnabled;
            cbProxy.httpsEnabled = curProxy.httpsEnabled;
            cbProxy.socket5Enabled = curProxy.socket5Enabled;
        }
        return cbProxy;
    }

    @Override
    public void assignControl(@NonNull String controller, @Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "assignControl: {}...", controller);
        // The engine's callback is adapted to the caller's typed callback. Success completes with
        // null because the result type is Void.
        cbProvider.assignControl(controller, new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "assignControl successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "assignControl failed: code={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }

    @Override
    public void closeTab(@NonNull CBTabObject tab) {
        Log.d(TAG, "closeTab: {}", tab.getIndex());
        // Tabs are identified to the engine only by their index.
        cbProvider.closeTab(tab.getIndex());
    }

    @Override
    public void cleanup() {
        // Both listeners are cleared first, so the quit started below notifies no connection
        // listener when its callback runs.
        eventListener = null;
        connectionListener = null;
        if (connected) {
            // Quitting is attempted only while connected. When not connected, the engine instance
            // is released straight away.
            quitCoBrowse(null);
        }
        Log.d(TAG, "releaseInstance...");
        // Runs whether or not a quit was started, so a quit still pending is not awaited before
        // release.
        CBProvider.releaseInstance();
    }

    @NonNull
    @Override
    public View getContentView() {
        WebView webView = cbProvider.getWebView();
        Log.d(TAG, "getContentView: {}", webView);
        return webView;
    }

    @NonNull
    @Override
    public String getController() {
        String controller = cbProvider.getCBController();
        Log.d(TAG, "getController: {}", controller);
        return controller;
    }

    @NonNull
    @Override
    public Collection<CBTabObject> getTabs() {
        // Arrays.asList returns a fixed-size list backed by the engine's array. Callers that try
        // to add or remove elements get UnsupportedOperationException.
        List<CBTabObject> tabs = Arrays.asList(cbProvider.getTabs());
        Log.d(TAG, "getTabs: {}", CollectionUtil.toString(tabs));
        return tabs;
    }

    @Override
    public void forceEndCoBrowse(@Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "forceEndCoBrowse...");
        // Cleared before the request is sent. Success and failure alike then send
        // onDisconnected(null), and only the ApiCallback learns of a failure.
        connected = false;
        cbProvider.requestStopCBConference(new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "forceEndCoBrowse successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
                if (connectionListener != null) {
                    connectionListener.onDisconnected(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "forceEndCoBrowse failed: error={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
                if (connectionListener != null) {
                    connectionListener.onDisconnected(null);
                }
            }
        });
    }

    @Override
    public void getTool(@Nullable final ApiCallback<Integer> apiCallback) {
        // Without a callback there is nowhere to deliver the tool, so the engine is never asked.
        if(apiCallback == null) {
            Log.d(TAG, "getTool aborted: no callback");
            return;
        }
        cbProvider.getTool(new GetToolCallback() {
            @Override
            public void onSuccess(CBToolType toolType) {
                Log.d(TAG, "getTool: {}", toolType);
                apiCallback.onCompleted(toolType.getValue());
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "getTool failed: error={}", errCode);
                apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
            }
        });
    }

    @Override
    public void joinCoBrowse(
        @NonNull Config config,
        @Nullable OnConnectionListener listener,
        @Nullable final ApiCallback<Void> apiCallback
    ) {
        Log.d(TAG, "joinCoBrowse...");
        connectionListener = listener;
        // The engine is initialised with the display name and brand colour before the conference
        // config is built and the join is sent.
        cbProvider.init(config.name, config.brandColor);
        BinderPage page = liveSessionInteractor.getSharingPage();
        // The sharing page's sequence number becomes the dsId, so sequence 12 gives "12". With no
        // sharing page, dsId stays null and the config default is used.
        String dsId = page == null ? null : String.valueOf(page.getSequence());
        cbProvider.joinCBConference(createConfig(dsId), copyProxy(), new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "joinCoBrowse successfully!");
                // Only here and in startCoBrowse does the component become valid.
                connected = true;
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "joinCoBrowse failed, error={}", errCode);
                // A failed join leaves the flag false but does not call the connection listener;
                // the failure goes only to the ApiCallback.
                connected = false;
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }

    @Override
    public boolean isComponentValid() {
        // The component counts as valid exactly while a start or join has succeeded and no end or
        // error has since cleared the flag.
        return connected;
    }

    /**
     * Session reconnect events change nothing here; the connected flag and the engine are left as
     * they are.
     */
    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    @Override
    public void openUrl(@NonNull String url, @Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "openUrl: {}...", url);
        // The URL is passed to the engine unchanged, and the result reaches only the ApiCallback,
        // not the event listener.
        cbProvider.openCBUrl(url, new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "openUrl successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "openUrl failed: code={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }

    @Override
    public void postLogToServer(String errLog) {
    }

    @Override
    public void quitCoBrowse(@Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "quitCoBrowse...");
        // Follows the same pattern as forceEndCoBrowse but calls stopCBConference. The flag is
        // cleared first, and both outcomes send onDisconnected(null), which is also how cleanup
        // ends a live conference.
        connected = false;
        cbProvider.stopCBConference(new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "quitCoBrowse successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
                if (connectionListener != null) {
                    connectionListener.onDisconnected(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "quitCoBrowse failed: error={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
                if (connectionListener != null) {
                    connectionListener.onDisconnected(null);
                }
            }
        });
    }

    @Override
    public void selectTab(@NonNull CBTabObject tab) {
        Log.d(TAG, "selectTab: {}", tab.getIndex());
        cbProvider.activeTab(tab.getIndex());
    }

    @Override
    public void selectTool(int toolType, @Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "selectTool: {}...", toolType);
        // The int from the caller is turned back into the engine's CBToolType before the request.
        CBToolType toolId = CBToolType.valueOf(toolType);
        cbProvider.selectTool(toolId, new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "selectTool successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "selectTool failed: code={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }

    @Override
    public void setOnEventListener(@Nullable OnEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void startCoBrowse(
        @NonNull Config config,
        @Nullable OnConnectionListener listener,
        @Nullable final ApiCallback<Void> apiCallback
    ) {
        Log.d(TAG, "startCoBrowse: {}...", config);
        connectionListener = listener;
        // Starting passes a null dsId, so, unlike joining, the config keeps its default dsId, and
        // the start URL comes from config.url.
        String dsId = null;
        cbProvider.init(config.name, config.brandColor);
        cbProvider.startCBConference(createConfig(dsId), copyProxy(), config.url, new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "startCoBrowse successfully!");
                connected = true;
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "startCoBrowse failed, error={}", errCode);
                connected = false;
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }

    @Override
    public void startRecording(@Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "startRecording...");
        // Recording does not touch the connected flag or the listeners; only the caller's callback
        // hears the result.
        cbProvider.startRecording(new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "startRecording successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "startRecording failed, error={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }

    @Override
    public void stopRecording(@Nullable final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "stopRecording...");
        // Mirrors startRecording, with failures converted through SessionErrorImp.
        cbProvider.stopRecording(new CBProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "stopRecording successfully!");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(CBErrorCode errCode) {
                Log.d(TAG, "stopRecording failed, error={}", errCode);
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(errCode));
                }
            }
        });
    }
}
