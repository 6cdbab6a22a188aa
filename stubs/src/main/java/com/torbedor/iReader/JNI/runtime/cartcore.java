// Stands in for the native layout engine (com.torbedor.iReader.JNI): the comic decoder. The store's
// own encrypted comic format is not read; a comic here is plain: a chapter's head is a JSON file,
// and a downloaded chapter is a zip holding that head (entry "head") and its page images.
package com.torbedor.iReader.JNI.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class cartcore {
    /** The chapter head of the file (a head file, or a downloaded chapter), or null. */
    public static String decodeHeader(String path) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
                try (ZipFile zip = new ZipFile(path)) {
                    ZipEntry head = zip.getEntry("head");
                    if (head == null) {
                        return null;
                    }
                    try (InputStream in = zip.getInputStream(head)) {
                        data = in.readAllBytes();
                    }
                }
            }
            String text = new String(data, StandardCharsets.UTF_8).trim();
            return text.startsWith("{") ? text : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void closeCart() {
    }
}
