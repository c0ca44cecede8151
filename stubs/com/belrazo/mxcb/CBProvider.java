// Stand-in for the co-browse engine (com.belrazo.mxcb), which drives remote browsers and can't be
// had here. A plain in-process engine: it keeps the state the provider asks about (conference
// joined, tabs, controller, tool, recording), calls the OnCBEventListener as that state changes,
// and fails with CBErrorCode.NotInConference when asked to act outside a conference. There is no
// remote side: dropConference stands for the server ending the connection with an error, and
// getConfConfig/getNetworkProxy tell what the last start or join connected with.
package com.belrazo.mxcb;

import android.content.Context;
import android.webkit.WebView;

import com.belrazo.mxtp.NetworkProxy;

import java.util.ArrayList;
import java.util.List;

public class CBProvider {
    private static CBProvider instance;

    private final Context context;
    private final OnCBEventListener listener;
    private WebView webView;
    private String name;
    private int brandColor;
    private MXCBConfConfig confConfig;
    private NetworkProxy networkProxy;
    private boolean joined;
    private final List<CBTabObject> tabs = new ArrayList<>();
    private int nextTabIndex;
    private int activeTabIndex = -1;
    private String controller = "";
    private CBToolType tool = CBToolType.Pointer;
    private boolean recording;

    private CBProvider(Context context, OnCBEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * One engine per process: the first call creates it with this listener, later calls return it
     * until releaseInstance.
     */
    public static synchronized CBProvider getInstance(Context context, OnCBEventListener listener) {
        if (instance == null) {
            instance = new CBProvider(context, listener);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void init(String name, int brandColor) {
        this.name = name;
        this.brandColor = brandColor;
    }

    public WebView getWebView() {
        if (webView == null) {
            webView = new WebView(context);
        }
        return webView;
    }

    public String getCBController() {
        return controller;
    }

    public CBTabObject[] getTabs() {
        return tabs.toArray(new CBTabObject[0]);
    }

    public MXCBConfConfig getConfConfig() {
        return confConfig;
    }

    public NetworkProxy getNetworkProxy() {
        return networkProxy;
    }

    /** The host starts as the controller, with the url (if any) open in the first tab. */
    public void startCBConference(MXCBConfConfig config, NetworkProxy proxy, String url,
                                  ApiCallback callback) {
        connect(config, proxy, config.tpConfig.rosterId);
        if (url != null && !url.isEmpty()) {
            addTab(url);
            notifyTabUpdate();
        }
        callback.onSuccess();
    }

    /** A joiner sees the conference's controller, which this engine can't know, so "". */
    public void joinCBConference(MXCBConfConfig config, NetworkProxy proxy, ApiCallback callback) {
        connect(config, proxy, "");
        callback.onSuccess();
    }

    private void connect(MXCBConfConfig config, NetworkProxy proxy, String controller) {
        this.confConfig = config;
        this.networkProxy = proxy;
        this.joined = true;
        this.controller = controller;
        if (listener != null) {
            listener.onCBConnectionNotification(this, true);
            listener.onCBStatusNotification(this, CBStatus.Connected);
            listener.onCBControllerNotification(this, controller);
        }
    }

    /** Leaves the conference. */
    public void stopCBConference(ApiCallback callback) {
        if (failOutside(callback)) {
            return;
        }
        leave();
        callback.onSuccess();
        notifyLeft();
    }

    /** Ends the conference for everyone; here the same as leaving it. */
    public void requestStopCBConference(ApiCallback callback) {
        stopCBConference(callback);
    }

    public void dropConference(CBErrorCode code) {
        leave();
        if (listener != null) {
            listener.onCBErrorNotification(this, code);
        }
        notifyLeft();
    }

    private void leave() {
        joined = false;
        tabs.clear();
        activeTabIndex = -1;
        controller = "";
        recording = false;
    }

    private void notifyLeft() {
        if (listener != null) {
            listener.onCBConnectionNotification(this, false);
            listener.onCBStatusNotification(this, CBStatus.None);
        }
    }

    public void openCBUrl(String url, ApiCallback callback) {
        if (failOutside(callback)) {
            return;
        }
        addTab(url);
        if (listener != null) {
            listener.onCBOpenUrl(this);
        }
        notifyTabUpdate();
        callback.onSuccess();
    }

    private void addTab(String url) {
        CBTabObject tab = new CBTabObject(nextTabIndex++, url);
        tabs.add(tab);
        activeTabIndex = tab.getIndex();
    }

    /** Outside a conference or for an unknown index nothing happens. */
    public void closeTab(int index) {
        CBTabObject tab = findTab(index);
        if (!joined || tab == null) {
            return;
        }
        tabs.remove(tab);
        if (activeTabIndex == index) {
            activeTabIndex = tabs.isEmpty() ? -1 : tabs.get(tabs.size() - 1).getIndex();
        }
        notifyTabUpdate();
    }

    public void activeTab(int index) {
        if (!joined || findTab(index) == null) {
            return;
        }
        activeTabIndex = index;
        notifyTabUpdate();
    }

    private CBTabObject findTab(int index) {
        for (CBTabObject tab : tabs) {
            if (tab.getIndex() == index) {
                return tab;
            }
        }
        return null;
    }

    private void notifyTabUpdate() {
        if (listener != null) {
            listener.onCBTabUpdate(this);
        }
    }

    public void assignControl(String controller, ApiCallback callback) {
        if (failOutside(callback)) {
            return;
        }
        this.controller = controller;
        if (listener != null) {
            listener.onCBControllerNotification(this, controller);
        }
        callback.onSuccess();
    }

    public void getTool(GetToolCallback callback) {
        if (!joined) {
            callback.onFailed(CBErrorCode.NotInConference);
            return;
        }
        callback.onSuccess(tool);
    }

    public void selectTool(CBToolType toolType, ApiCallback callback) {
        if (failOutside(callback)) {
            return;
        }
        if (toolType == null) {
            callback.onFailed(CBErrorCode.InvalidParameter);
            return;
        }
        tool = toolType;
        if (listener != null) {
            listener.onCBSwitchTool(this, toolType);
        }
        callback.onSuccess();
    }

    public void startRecording(ApiCallback callback) {
        if (failOutside(callback)) {
            return;
        }
        recording = true;
        callback.onSuccess();
    }

    public void stopRecording(ApiCallback callback) {
        if (failOutside(callback)) {
            return;
        }
        recording = false;
        callback.onSuccess();
    }

    private boolean failOutside(ApiCallback callback) {
        if (joined) {
            return false;
        }
        callback.onFailed(CBErrorCode.NotInConference);
        return true;
    }

    public enum CBErrorCode {
        NotInConference(1), InvalidParameter(2), NetworkError(3);

        private final int value;

        CBErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CBStatus {
        None, Connected
    }

    public enum CBToolType {
        Pointer(0), Laser(1), Pen(2), Eraser(3);

        private final int value;

        CBToolType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for a value no tool has. */
        public static CBToolType valueOf(int value) {
            for (CBToolType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(CBErrorCode errCode);
    }

    public interface GetToolCallback {
        void onSuccess(CBToolType toolType);

        void onFailed(CBErrorCode errCode);
    }

    public interface OnCBEventListener {
        void onCBStatusNotification(CBProvider provider, CBStatus state);

        void onCBConnectionNotification(CBProvider provider, boolean isConnected);

        void onCBErrorNotification(CBProvider provider, CBErrorCode code);

        void onCBControllerNotification(CBProvider provider, String controller);

        void onCBOpenUrl(CBProvider provider);

        void onCBSwitchTool(CBProvider provider, CBToolType toolID);

        void onCBTabUpdate(CBProvider provider);
    }
}
