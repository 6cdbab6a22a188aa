package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key (Base64 X.509), for values sent to the server.
 */
public class RSA {

    static PublicKey publicKey(String base64Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(base64Key)));
    }

    /**
     * The text encrypted with the public key, as Base64; null when it cannot be. The values go to
     * the backend: where the setting ireader.backend.rsakey names the key of the backend in use
     * (as the stand-in's), that key is used.
     */
    public static String encrypt(String text, String base64Key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(System.getProperty("ireader.backend.rsakey", base64Key)));
            return BASE64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
