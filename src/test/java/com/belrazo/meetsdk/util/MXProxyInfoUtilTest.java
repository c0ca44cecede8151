package com.belrazo.meetsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belrazo.mxtp.NetworkProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MXProxyInfoUtilTest {
    private static final String KEY = "127.0.0.1:3128";
    private final MXProxyInfoUtil util = MXProxyInfoUtil.getInstance();
    private final PreferenceSetting prefs = PreferenceSetting.getInstance();

    @Before
    public void setUp() {
        PreferenceSetting.init(RuntimeEnvironment.getApplication());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        util.initWithTargetUrl("http://meet.example.com/");
        util.resetProxyInfo();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void resetProxyInfo_detectsSystemProxyAndLoadsSavedCredentials() {
        NetworkProxy proxy = util.getProxy();
        assertEquals("127.0.0.1", proxy.proxy);
        assertEquals(3128, proxy.port);
        assertTrue(proxy.httpEnabled);
        assertFalse(proxy.authorization);

        util.setUserNamePass("alice", "s3cret");
        assertNotEquals("s3cret", prefs.read(KEY + "_pass:", null));

        util.resetProxyInfo();
        proxy = util.getProxy();
        assertTrue(proxy.authorization);
        assertEquals("alice", proxy.name);
        assertEquals("s3cret", proxy.pass);
    }

    @Test
    public void clearPreference_removesSavedCredentials() {
        util.setUserNamePass("alice", "s3cret");
        util.clearPreference();
        assertFalse(util.getProxy().authorization);
        assertNull(prefs.read(KEY + "_user:", null));
        assertNull(prefs.read(KEY + "_key:", null));

        util.resetProxyInfo();
        assertNull(util.getProxy().name);
        assertFalse(util.getProxy().authorization);
    }

    @Test
    public void resetProxyInfo_wrongKeyDropsCredentialsButKeepsEntries() {
        util.setUserNamePass("alice", "s3cret");
        prefs.write(KEY + "_key:", Base64.encodeToString(new byte[16], Base64.DEFAULT));

        util.resetProxyInfo();
        NetworkProxy proxy = util.getProxy();
        assertFalse(proxy.authorization);
        assertNull(proxy.name);
        assertNull(proxy.pass);
        assertNotNull(prefs.read(KEY + "_pass:", null));
    }

    @Test
    public void setUserNamePass_emptyPasswordIsStoredPlain() {
        util.setUserNamePass("alice", "");
        assertEquals("", prefs.read(KEY + "_pass:", null));
        assertNull(prefs.read(KEY + "_iv:", null));

        util.resetProxyInfo();
        assertTrue(util.getProxy().authorization);
        assertEquals("", util.getProxy().pass);
    }
}
