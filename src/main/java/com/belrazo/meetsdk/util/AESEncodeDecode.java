/*
 * Wraps one AES key and one AES/GCM cipher to turn text into Base64 ciphertext plus a Base64 IV,
 * and back again. encrypt lets the cipher pick a fresh IV and hands it back through the caller's
 * StringBuilder, and decrypt needs that IV string along with the ciphertext. Both methods reuse
 * the single cipher and reinitialize it on every call.
 */
package com.belrazo.meetsdk.util;

import android.util.Base64;

import com.belrazo.util.Log;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class AESEncodeDecode {

    private final static String logTag = "AESEncodeDecode";
    private final Key secretKey;
    private Cipher cipher;


    /**
     * An AES key, such as one the Android key store holds.
     */
    public AESEncodeDecode(final Key key) throws Exception{
        if (key == null) {
            throw new Exception("Key is null");
        } else {
            this.secretKey = key;
            try {
                this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
            } catch (GeneralSecurityException e) {
                Log.d(logTag, e.getMessage());
            }
        }
    }
    // Pads with spaces up to the next multiple of 16 characters; decrypt trims them off again.
    private static String padToBlockSize(String plainText) {
        // Counts characters, not bytes. Length 5 gives 11 spaces (total 16), and length 16 gives a
        // full 16 more (total 32), so at least one space is always added.
        int bytesToPad = 16 - plainText.length() % 16;

        char paddingChar = 32;
        for (int i = 0; i < bytesToPad; i++) {
            plainText += paddingChar;
        }
        return plainText;
    }
    public String encrypt(String plainText, StringBuilder iv) throws Exception {
        if (plainText == null || plainText.length() == 0){
            throw new Exception("Empty string");
        }
        try {
            // No IV is passed here, so the provider generates a random one. Android key-store keys
            // require this by default.
            this.cipher.init(Cipher.ENCRYPT_MODE,this.secretKey);
            // The IV is appended before doFinal runs, so if doFinal fails the builder may already
            // hold it.
            iv.append(Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
            return Base64.encodeToString(this.cipher.doFinal(padToBlockSize(plainText).getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    public String decrypt(String cypherText, String iv_str) throws Exception {
        if (cypherText == null || cypherText.length() == 0) {
            throw new Exception("Empty string");
        }
        try {

            // The 128-bit tag length must match the one encryption produced. A wrong key, a wrong
            // IV or altered ciphertext fails the tag check in doFinal, and the error is rethrown
            // with a "[decrypt]" prefix.
            this.cipher.init(Cipher.DECRYPT_MODE, this.secretKey, new GCMParameterSpec(128, Base64.decode(iv_str, Base64.DEFAULT)));
            byte[] decrypted = this.cipher.doFinal(Base64.decode(cypherText, Base64.DEFAULT));
            // The default charset is used here as in encrypt's getBytes. trim strips the padding
            // spaces, and also any whitespace at either end of the original text.
            return (new String(decrypted)).trim();
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }
}
