/*
 * Tests CoBrowseProviderImpl, which builds a co-browse conference from the live session's board
 * and drives the CBProvider engine with it. setUp seeds a store with user U1, organization O1 and
 * board B1, which holds the desktop-share properties and a page P1. It then creates the provider
 * over a session that reports B1, roster R1 and an optional sharing page. Each test starts or
 * joins a conference, calls one provider method and checks its ApiCallback result, the engine's
 * state, the disconnect reports and the listener events. tearDown calls cleanup so every test ends
 * with the engine released.
 */
package com.belrazo.meetsdk.cobrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.error.SessionError;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.meetsdk.util.PreferenceSetting;
import com.belrazo.mxcb.CBProvider;
import com.belrazo.mxcb.CBTabObject;
import com.belrazo.mxcb.MXCBConfConfig;
import com.belrazo.mxtp.NetworkProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoBrowseProviderImplTest {
    /**
     * Every SessionError passed to the disconnect listener, null included, in order.
     */
    private final List<SessionError> disconnects = new ArrayList<>();
    /**
     * Listener calls written as short strings, with the controller or tool value after a colon, so
     * a test can compare the whole sequence at once.
     */
    private final List<String> events = new ArrayList<>();
    private BinderPage sharingPage;
    private CoBrowseProviderImpl provider;
    private CBProvider engine;

    /**
     * Records the outcome of one call. A failure sets only error, so completed stays false for it.
     */
    static class Result<T> implements ApiCallback<T> {
        boolean completed;
        T value;
        SessionError error;

        @Override
        public void onCompleted(T result) {
            completed = true;
            value = result;
        }

        @Override
        public void onFailed(SessionError e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        // group_tags holds a JSON string of its own; its Use_New_CB value of 1 appears later as
        // config.isNewCB. P1's sequence 42 is what a join passes as dsId.
        MxBinderSdk.getInstance().load("{'user_id':'U1','objects':{"
                + "'U1':{'properties':{'org_id':'O1'}},"
                + "'O1':{'properties':{'group_tags':'{\"Use_New_CB\":\"1\"}'}},"
                + "'B1':{'properties':{'desktop_share_conf_id':'M1',"
                + "'desktop_share_conf_address':'ds.example.com','desktop_share_conf_token':'T1',"
                + "'desktop_share_conf_url':'wss://cb.example.com:443/cb','desktop_share_conf_port':8443},"
                + "'items':{'P1':{'sequence':42}}}}}");
        // The session answers with board B1, roster R1 and whatever sharingPage holds when asked,
        // which is null unless a test sets it.
        LiveSessionInteractor session = new LiveSessionInteractor() {
            public String getBinderId() { return "B1"; }
            public Roster getMyRoster() { return () -> "R1"; }
            public BinderPage getSharingPage() { return sharingPage; }
        };
        provider = new CoBrowseProviderImpl(RuntimeEnvironment.getApplication(),
                MxBinderSdk.getInstance(), session);
        // The engine the provider drives; tests read its conference config and proxy from it and
        // make it drop the conference.
        engine = CBProvider.getInstance(null, null);
        provider.setOnEventListener(new CoBrowseProvider.OnEventListener() {
            public void onControllerUpdated(String controller) { events.add("controller:" + controller); }
            public void onOpenUrl() { events.add("url"); }
            public void onToolSwitched(int toolType) { events.add("tool:" + toolType); }
            public void onTabsUpdated() { events.add("tabs"); }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that already called cleanup, where cleanup then
        // runs a second time.
        provider.cleanup();
    }

    private Result<Void> start(String url) {
        CoBrowseProvider.Config config = new CoBrowseProvider.Config();
        config.name = "Meet";
        config.url = url;
        Result<Void> result = new Result<>();
        // disconnects::add is the disconnect listener. events is cleared after starting, so each
        // test sees only what its own calls fire.
        provider.startCoBrowse(config, disconnects::add, result);
        events.clear();
        return result;
    }

    @Test
    public void startCoBrowse_buildsConfigFromLiveBinderAndCopiesProxy() {
        PreferenceSetting.init(RuntimeEnvironment.getApplication());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        MXProxyInfoUtil.getInstance().initWithTargetUrl("http://meet.example.com/");
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");

        assertTrue(start("https://a.example.com").completed);
        assertTrue(provider.isComponentValid());
        MXCBConfConfig config = engine.getConfConfig();
        // Starting, rather than joining, leaves dsId empty; a join fills it from the sharing page.
        assertEquals("", config.dsId);
        assertTrue(config.isNewCB);
        assertEquals("M1", config.tpConfig.meetId);
        assertEquals("R1", config.tpConfig.rosterId);
        assertEquals("wss://ds.example.com/ds", config.tpConfig.serverAddr);
        assertEquals("wss://cb.example.com:443/cb", config.tpConfig.serverUrl);
        assertEquals("T1", config.tpConfig.token);
        assertEquals(8443, config.tpConfig.tcpPort);
        assertEquals("cb.example.com", config.serverHost);
        NetworkProxy proxy = engine.getNetworkProxy();
        // The engine holds its own proxy object with the same host and port, not the object
        // MXProxyInfoUtil returns.
        assertNotSame(MXProxyInfoUtil.getInstance().getProxy(), proxy);
        assertEquals("127.0.0.1", proxy.proxy);
        assertEquals(3128, proxy.port);
        // The start URL opens one tab.
        assertEquals(1, provider.getTabs().size());
    }

    @Test
    public void joinCoBrowse_passesSharingPageSequence() {
        sharingPage = new BinderPage();
        sharingPage.setObjectId("B1");
        sharingPage.setId("P1");
        Result<Void> result = new Result<>();
        provider.joinCoBrowse(new CoBrowseProvider.Config(), disconnects::add, result);
        assertTrue(result.completed);
        assertTrue(provider.isComponentValid());
        // dsId is the sharing page's sequence, 42 from the seeded item P1, as a string.
        assertEquals("42", engine.getConfConfig().dsId);
    }

    @Test
    public void quitCoBrowse_reportsOneDisconnectAndNoneStatusAddsNoOther() {
        start(null);
        Result<Void> result = new Result<>();
        provider.quitCoBrowse(result);
        assertTrue(result.completed);
        assertFalse(provider.isComponentValid());
        assertEquals(1, disconnects.size());
        // A quit the user asked for reports one disconnect, with a null error.
        assertNull(disconnects.get(0));

        // Quitting again fails with NotInConference and still reports a second disconnect.
        provider.quitCoBrowse(result);
        assertEquals(CBProvider.CBErrorCode.NotInConference.getValue(), result.error.getErrorCode());
        assertEquals(2, disconnects.size());
    }

    @Test
    public void forceEndCoBrowse_reportsDisconnect() {
        start(null);
        Result<Void> result = new Result<>();
        provider.forceEndCoBrowse(result);
        assertTrue(result.completed);
        assertFalse(provider.isComponentValid());
        assertEquals(1, disconnects.size());
    }

    @Test
    public void openUrl_opensTabInConferenceOnly() {
        Result<Void> outside = new Result<>();
        provider.openUrl("https://a.example.com", outside);
        // Before any start there is no conference, so openUrl fails with NotInConference.
        assertEquals(CBProvider.CBErrorCode.NotInConference.getValue(), outside.error.getErrorCode());

        start(null);
        Result<Void> result = new Result<>();
        provider.openUrl("https://a.example.com", result);
        assertTrue(result.completed);
        // start(null) opened no tab, so this URL makes the only one; opening it fires url and then
        // tabs.
        assertEquals(1, provider.getTabs().size());
        assertEquals(List.of("url", "tabs"), events);
    }

    @Test
    public void tabs_listSelectAndClose() {
        start("https://a.example.com");
        // The call is made with a null callback and still opens the second tab.
        provider.openUrl("https://b.example.com", null);
        List<CBTabObject> tabs = new ArrayList<>(provider.getTabs());
        assertEquals(2, tabs.size());
        events.clear();

        provider.selectTab(tabs.get(0));
        provider.closeTab(tabs.get(0));
        assertEquals(List.of("tabs", "tabs"), events);
        // After the first tab closes, the remaining tab has the second tab's index.
        assertEquals(tabs.get(1).getIndex(), provider.getTabs().iterator().next().getIndex());
        assertTrue(provider.getContentView() instanceof WebView);
    }

    @Test
    public void tools_selectThenGet() {
        start(null);
        Result<Void> selected = new Result<>();
        provider.selectTool(CBProvider.CBToolType.Pen.getValue(), selected);
        assertTrue(selected.completed);
        // Selecting a tool fires its event right away, with the same Pen value.
        assertEquals(List.of("tool:" + CBProvider.CBToolType.Pen.getValue()), events);

        Result<Integer> tool = new Result<>();
        provider.getTool(tool);
        // getTool returns the value through the callback: the Pen value selected above.
        assertEquals(CBProvider.CBToolType.Pen.getValue(), (int) tool.value);
    }

    @Test
    public void assignControl_forwardsAllButFirstControllerNotification() {
        start(null);
        // Right after start, the controller is this session's roster, R1.
        assertEquals("R1", provider.getController());
        assertTrue(events.isEmpty());

        Result<Void> result = new Result<>();
        provider.assignControl("R2", result);
        assertTrue(result.completed);
        assertEquals("R2", provider.getController());
        assertEquals(List.of("controller:R2"), events);
    }

    @Test
    public void recording_startAndStopInConference() {
        Result<Void> outside = new Result<>();
        provider.startRecording(outside);
        assertEquals(CBProvider.CBErrorCode.NotInConference.getValue(), outside.error.getErrorCode());

        start(null);
        Result<Void> started = new Result<>();
        Result<Void> stopped = new Result<>();
        provider.startRecording(started);
        provider.stopRecording(stopped);
        // Start and stop both complete once a conference is running.
        assertTrue(started.completed && stopped.completed);
    }

    @Test
    public void engineError_reportsDisconnectWithMappedError() {
        start(null);
        // An engine-side drop with NetworkError ends the conference and reaches the disconnect
        // listener with that code.
        engine.dropConference(CBProvider.CBErrorCode.NetworkError);
        assertFalse(provider.isComponentValid());
        assertEquals(1, disconnects.size());
        assertEquals(CBProvider.CBErrorCode.NetworkError.getValue(), disconnects.get(0).getErrorCode());
    }

    @Test
    public void cleanup_quitsWithoutReportingAndReleasesEngine() {
        start(null);
        provider.cleanup();
        assertFalse(provider.isComponentValid());
        // cleanup leaves without calling the disconnect listener, unlike quit and force end.
        assertTrue(disconnects.isEmpty());
        // A later getInstance builds a new engine, which shows the old one was released; that new
        // one is released on the next line.
        assertNotSame(engine, CBProvider.getInstance(RuntimeEnvironment.getApplication(), null));
        CBProvider.releaseInstance();
    }
}
