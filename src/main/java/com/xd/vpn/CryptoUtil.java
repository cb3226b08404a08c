/*
 * Two static string helpers that share no state. decrypt turns Base64 AES-CBC ciphertext back into
 * UTF-8 text from two passphrase strings. decode gives its argument back unchanged.
 */
package com.xd.vpn;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of the API domains and the servers' data_tunnel.
 */
public class CryptoUtil {

    /**
     * AES/CBC/PKCS5Padding. The key is the SHA-256 of the key text, the iv the first 16 bytes of
     * the SHA-256 of the iv text, and data is Base64. Any failure gives "".
     */
    public static String decrypt(String key, String data, String iv) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // SHA-256 always yields 32 bytes, so the key is always AES-256, however long or short
            // the key text is.
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // digest resets the MessageDigest, so reusing it here hashes only the iv text. The
            // 32-byte hash is cut to the 16-byte AES block size.
            byte[] ivBytes = Arrays.copyOf(sha.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The decoder of the app's hidden strings is not part of this source: the argument is given
     * back as it is.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}
