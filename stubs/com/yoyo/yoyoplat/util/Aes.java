package com.yoyo.yoyoplat.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform library's AES helper: not the real library; AES/ECB/PKCS5Padding with
 * the 16 MD5 bytes of the key text as the key, Base64 text out (the app server stand-in decodes it).
 */
public class Aes {

    public static String encode(String plain, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return Base64.getEncoder()
                    .encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encode failed", e);
        }
    }
}
