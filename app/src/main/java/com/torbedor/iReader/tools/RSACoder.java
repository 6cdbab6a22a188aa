package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Checks what the server signed with its private key: decryption with the public key.
 */
public class RSACoder {

    public static byte[] decryptByPublicKey(byte[] data, String base64Key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, RSA.publicKey(base64Key));
        // A 1024-bit key decrypts 128-byte blocks; longer data comes as several blocks.
        int block = 128;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    /** Base64 text of one or more blocks, decrypted to UTF-8 text. */
    public static String decryptLongStringByPublicKey(String base64, String base64Key) throws Exception {
        return new String(decryptByPublicKey(BASE64.decode(base64), base64Key), StandardCharsets.UTF_8);
    }
}
