/*
 * A JCA provider named AndroidKeyStore that routes the key-store and AES key-generator lookups for
 * that provider name to the two nested classes. Generator must be initialised with a
 * KeyGenParameterSpec and writes each key it makes into the static map. Store only reads, lists
 * and removes entries of that map, so every Store instance sees the same keys, and nothing is
 * written to disk.
 */
package com.belrazo.meetsdk.util;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Android key store, which Robolectric lacks, for tests: AES keys made by its KeyGenerator are
 * kept by alias in KEYS, which its KeyStore reads and deletes.
 */
public class FakeAndroidKeyStore extends Provider {
    /**
     * Static and shared by all provider, Store and Generator instances, so it outlives any one
     * KeyStore object; tests clear it and may plant or inspect keys in it directly.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "test key store");
        // Services are looked up by type and algorithm, for example
        // KeyStore.getInstance("AndroidKeyStore"). The JCA creates the named class by reflection,
        // which needs these nested classes to be public and static with a no-argument constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other spec type fails here with a ClassCastException; only the alias and key
            // size of the kept spec are read later.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The key size is in bits, so a spec of 256 gives 32 random bytes.
            byte[] bytes = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Generating again under the same alias replaces the earlier key.
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        /**
         * There is nothing to read; KeyStore.load(null, null) only has to succeed so the store
         * counts as loaded.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys enter only through Generator or by writing KEYS directly.
            throw new UnsupportedOperationException("keys are made by the key generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificates");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }
    }
}
