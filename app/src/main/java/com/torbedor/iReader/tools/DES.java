package com.torbedor.iReader.tools;

/**
 * DES of the login's private info, with the random key the request carries (RSA-encrypted).
 */
public class DES {

    public static byte[] encryptIPS(byte[] data, String key) throws Exception {
        return Util.desEncrypt(data, key);
    }
}
