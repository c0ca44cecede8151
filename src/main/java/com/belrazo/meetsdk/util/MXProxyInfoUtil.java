/*
 * Finds the HTTP proxy the system would use for a target URL and attaches the stored user name and
 * password for it. resetProxyInfo drives the flow: it clears the current proxy, asks the default
 * ProxySelector about the URL set by initWithTargetUrl, then reads credentials from
 * PreferenceSetting and decrypts the password with AESEncodeDecode. setUserNamePass and
 * clearPreference write or remove those entries for the current proxy, so they do nothing until a
 * proxy has been detected. The detected NetworkProxy is the state they share, and getProxy returns
 * that same object.
 */
package com.belrazo.meetsdk.util;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide holder of the detected HTTP proxy and its saved credentials. Preferences are keyed
 * by "host:port" plus a suffix. The password's AES key stays in the Android key store, under the
 * alias its "_key" suffix gives.
 */
public class MXProxyInfoUtil {
    private final static String logTag = "MXProxyInfoUtil";
    private final static String KEY_STORE = "AndroidKeyStore";
    /**
     * Created lazily by getInstance on its first call.
     */
    private static MXProxyInfoUtil instance = null;
    /**
     * Stays null when no HTTP proxy was found. loadCredentials, saveCredentials and
     * clearPreference all return early in that case.
     */
    private NetworkProxy proxy;
    /**
     * Parsed as a URI for the ProxySelector. If it is null or empty, detection finds nothing.
     */
    private String targetUrl;

    @NonNull
    private static String userNameKey(@NonNull final String proxy) {
        // With proxyKey "h:8080", this gives "h:8080_user:". The other three helpers differ only
        // in their suffix.
        return proxy + "_user" + ":";
    }

    @NonNull
    private static String passKey(@NonNull final String proxy) {
        return proxy + "_pass" + ":";
    }

    @NonNull
    private static String ivKey(@NonNull final String proxy) {
        return proxy + "_iv" + ":";
    }

    @NonNull
    private static String aesKeyKey(@NonNull final String proxy) {
        return proxy + "_key" + ":";
    }

    private MXProxyInfoUtil() {
    }

    public static MXProxyInfoUtil getInstance() {
        if (instance == null) {
            instance = new MXProxyInfoUtil();
        }
        return instance;
    }

    /**
     * Must be called before resetProxyInfo, because detection reads this field.
     */
    public void initWithTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Takes the first HTTP-type entry whose address is an InetSocketAddress. DIRECT and SOCKS
     * entries are skipped, and on a malformed URL the proxy stays null.
     */
    private void detectSystemProxy() {
        try {
            if (!TextUtils.isEmpty(targetUrl)) {
                Proxy proxy;
                ProxySelector defaultProxySelector = ProxySelector.getDefault();
                List<Proxy> plist = defaultProxySelector.select(new URI(targetUrl));
                if (plist != null) {
                    for (int i = 0; i < plist.size(); i++) {
                        proxy = plist.get(i);
                        if (Proxy.Type.HTTP.equals(proxy.type())) {
                            SocketAddress addr = proxy.address();
                            if (addr instanceof InetSocketAddress) {
                                InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy
                                        .address();
                                this.proxy = new NetworkProxy();
                                // This host name and the port make up the preference key, so
                                // saving and loading must resolve the same name to find the
                                // entries.
                                this.proxy.proxy = inetSocketAddress.getHostName();
                                this.proxy.port = inetSocketAddress.getPort();
                                // Authorization starts off and is turned on only once
                                // loadCredentials finds both a stored name and a stored password.
                                this.proxy.authorization = false;
                                this.proxy.httpEnabled = true;
                                this.proxy.httpsEnabled = false;
                                this.proxy.socket5Enabled = false;
                                return;
                            }
                        }
                    }
                }
            }

        } catch (URISyntaxException e) {
            Log.i(logTag, "read from proxy error", e);
        }
    }

    private void loadCredentials() {
        if (proxy == null) {
            return;
        }
        // Same "host:port" key that saveCredentials and clearPreference build.
        String proxyKey = proxy.proxy + ":" + proxy.port;
        String name = null, pass;

        name = PreferenceSetting.getInstance().read(userNameKey(proxyKey), null);
        pass = PreferenceSetting.getInstance().read(passKey(proxyKey), null);
        String iv = null;
        String key = null;
        if (name != null && pass != null) {
            proxy.name = name;
            proxy.authorization = true;
            // An empty password is stored as-is, with no IV or key, so it is taken directly.
            if (pass.isEmpty()) {
                proxy.pass = pass;
                return;
            } else {
                // Both reads default to "". An empty key means the AES key lives in the key store
                // under the "_key" alias.
                iv = PreferenceSetting.getInstance().read(ivKey(proxyKey), "");
                key = PreferenceSetting.getInstance().read(aesKeyKey(proxyKey), "");
            }
            try {
                // If decryption fails for any reason, the credentials are dropped from memory, but
                // the stored entries are kept. A key entry is left only by a save from before keys
                // moved to the key store: it decrypts this once, and the password is saved again
                // under a key-store key, which deletes the entry.
                AESEncodeDecode aesEncodeDecode = new AESEncodeDecode(key.isEmpty()
                        ? keyStore().getKey(aesKeyKey(proxyKey), null)
                        : new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"));
                proxy.pass = aesEncodeDecode.decrypt(pass, iv);
                // A non-empty key entry means the legacy format. Saving again re-encrypts the
                // password under a key-store key.
                if (!key.isEmpty()) {
                    saveCredentials(name, proxy.pass);
                }
            } catch (Exception e) {
                Log.i(logTag, "read error", e);
                proxy.name = null;
                proxy.pass = null;
                proxy.authorization = false;
            }
        }
    }

    /**
     * Updates the in-memory proxy before encrypting. If encryption fails, memory holds the new
     * credentials while the stored password entries stay as they were.
     */
    private void saveCredentials(String name, String pass) {
        if (name == null || pass == null) {
            return;
        }
        if (proxy == null) {
            return;
        }
        String proxyKey = proxy.proxy + ":" + proxy.port;
        // The name is written first, so it can be newer than the stored password if the steps
        // below fail.
        PreferenceSetting.getInstance().write(userNameKey(proxyKey), name);
        proxy.name = name;
        proxy.pass = pass;
        proxy.authorization = true;
        try {
            if (pass.isEmpty()) {
                // Stored as an empty string rather than skipped, so loadCredentials reads a
                // non-null value and keeps the name.
                PreferenceSetting.getInstance().write(passKey(proxyKey), pass);
            } else {
                // Each save uses a new key and IV, overwriting earlier ones. The two entries and the
                // key-store key are needed for loadCredentials to decrypt.
                Key key = generateRandomKey(aesKeyKey(proxyKey));
                AESEncodeDecode aesEncodeDecode = new AESEncodeDecode(key);
                StringBuilder iv = new StringBuilder();
                String pass_encoded = aesEncodeDecode.encrypt(proxy.pass, iv);
                PreferenceSetting.getInstance().write(passKey(proxyKey), pass_encoded);
                PreferenceSetting.getInstance().write(ivKey(proxyKey), iv.toString());
                // Removes any legacy Base64 key entry, so the next load uses the key-store alias.
                PreferenceSetting.getInstance().delete(aesKeyKey(proxyKey));
            }
        } catch (Exception e) {
            Log.i(logTag, "write error", e);
        }
    }

    /**
     * Order matters: clearing first ensures loadCredentials acts only on the proxy detected now,
     * or does nothing if none is found.
     */
    public void resetProxyInfo() {
        proxy = null;
        detectSystemProxy();
        loadCredentials();
    }

    /**
     * saveCredentials also returns when no proxy has been detected, so nothing is stored before
     * resetProxyInfo finds one.
     */
    public void setUserNamePass(String username, String pass) {
        if (username == null || pass == null) {
            return;
        }
        saveCredentials(username, pass);
    }

    /**
     * Removes all four preference entries and the key-store key, but keeps the detected host and
     * port.
     */
    public void clearPreference() {
        if (proxy == null) {
            return;
        }
        String proxyKey = proxy.proxy + ":" + proxy.port;
        PreferenceSetting.getInstance().delete(userNameKey(proxyKey));
        PreferenceSetting.getInstance().delete(passKey(proxyKey));
        PreferenceSetting.getInstance().delete(ivKey(proxyKey));
        PreferenceSetting.getInstance().delete(aesKeyKey(proxyKey));
        try {
            // A failure here is only logged, and the in-memory credentials are still cleared
            // below.
            keyStore().deleteEntry(aesKeyKey(proxyKey));
        } catch (Exception e) {
            Log.i(logTag, "delete error", e);
        }
        proxy.name = null;
        proxy.pass = null;
        proxy.authorization = false;
    }

    /**
     * A new AES key, made and kept in the Android key store under alias, replacing the one there.
     * The key store holds AES keys from Android 6.0 on; before that there is none, and the
     * password is not saved.
     */
    private Key generateRandomKey(String alias) throws GeneralSecurityException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new GeneralSecurityException("no AES keys in the key store before Android 6.0");
        }
        // The key is generated inside the key-store provider, so only a handle to it is returned.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The purposes, the GCM mode and the no-padding setting must match the "AES/GCM/NoPadding"
        // cipher in AESEncodeDecode, or cipher initialization is rejected.
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(128)   // 128 bits, AES-128
                .build());
        return generator.generateKey();
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store must be loaded, with no input stream, before its entries can be
        // read or deleted.
        keyStore.load(null);
        return keyStore;
    }

    public NetworkProxy getProxy() {
        // The live object, or null when no proxy was detected. Changes made by the other methods
        // show up in it directly.
        return proxy;
    }
}
