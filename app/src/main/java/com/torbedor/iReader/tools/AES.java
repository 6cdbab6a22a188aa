package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of short texts kept on the phone, as Base64.
 */
public class AES {

    /** A 128-bit key derived from the seed (its MD5), as 32 hex digits. */
    public static String getSecretKey(String seed) {
        return MD5.getMD5(seed);
    }

    public static String encrypt(String text, String key) throws Exception {
        return BASE64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(BASE64.decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MD5.getByte(key), "AES"));
        return cipher;
    }
}
