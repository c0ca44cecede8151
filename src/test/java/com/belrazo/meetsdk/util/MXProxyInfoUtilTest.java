/*
 * Robolectric tests of how MXProxyInfoUtil saves, reloads and clears proxy credentials. Before
 * each test the fake key store is installed and emptied, preferences are bound to the test
 * application, and a system HTTP proxy is set before resetProxyInfo; tearDown removes the provider
 * and the properties again.
 */
package com.belrazo.meetsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belrazo.mxtp.NetworkProxy;

import java.security.Security;

import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MXProxyInfoUtilTest {
    /**
     * This is the host:port of the system proxy. Preference names are this plus "_user:", "_pass:"
     * or "_iv:", and ALIAS names the AES key.
     */
    private static final String KEY = "127.0.0.1:3128";
    private static final String ALIAS = KEY + "_key:";
    /**
     * These singletons are kept across tests, which is why setUp resets the proxy state each time.
     */
    private final MXProxyInfoUtil util = MXProxyInfoUtil.getInstance();
    private final PreferenceSetting prefs = PreferenceSetting.getInstance();

    @Before
    public void setUp() {
        // addProvider does nothing when a provider of that name is already installed, so tearDown
        // removes it again.
        Security.addProvider(new FakeAndroidKeyStore());
        // KEYS is static, so keys made in an earlier test would otherwise still be found.
        FakeAndroidKeyStore.KEYS.clear();
        PreferenceSetting.init(RuntimeEnvironment.getApplication());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        util.initWithTargetUrl("http://meet.example.com/");
        util.resetProxyInfo();
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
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
        // The saved password is not the plain text, so it was stored encrypted.
        assertNotEquals("s3cret", prefs.read(KEY + "_pass:", null));
        // the key is in the key store, not beside the password
        assertNull(prefs.read(ALIAS, null));
        assertTrue(FakeAndroidKeyStore.KEYS.containsKey(ALIAS));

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
        assertFalse(FakeAndroidKeyStore.KEYS.containsKey(ALIAS));

        util.resetProxyInfo();
        assertNull(util.getProxy().name);
        assertFalse(util.getProxy().authorization);
    }

    @Test
    public void resetProxyInfo_wrongKeyDropsCredentialsButKeepsEntries() {
        util.setUserNamePass("alice", "s3cret");
        // A different key under the same alias, so the saved password can no longer be read back
        // with it.
        FakeAndroidKeyStore.KEYS.put(ALIAS, new SecretKeySpec(new byte[16], "AES"));

        util.resetProxyInfo();
        NetworkProxy proxy = util.getProxy();
        assertFalse(proxy.authorization);
        assertNull(proxy.name);
        assertNull(proxy.pass);
        assertNotNull(prefs.read(KEY + "_pass:", null));
    }

    @Test
    public void resetProxyInfo_readsAPasswordSavedWithItsKeyThenMovesTheKeyToTheKeyStore() throws Exception {
        // Builds the layout in which the AES key sits in the preferences, Base64-encoded under
        // ALIAS, beside the encrypted password and its IV.
        byte[] key = new byte[16];
        key[0] = 7;
        StringBuilder iv = new StringBuilder();
        prefs.write(KEY + "_user:", "alice");
        prefs.write(KEY + "_pass:", new AESEncodeDecode(new SecretKeySpec(key, "AES")).encrypt("s3cret", iv));
        prefs.write(KEY + "_iv:", iv.toString());
        prefs.write(ALIAS, Base64.encodeToString(key, Base64.DEFAULT));

        util.resetProxyInfo();
        assertEquals("s3cret", util.getProxy().pass);
        // The first reload moved the key out of the preferences; the second shows the password
        // still decrypts with the key-store copy.
        assertNull(prefs.read(ALIAS, null));
        util.resetProxyInfo();
        assertEquals("s3cret", util.getProxy().pass);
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
