/*
 * Part of the stand-in for the app's backend (see BackendServer): the file of a
 * multipart/form-data request body.
 */
package com.torbedor.stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Multipart {
    private Multipart() {
    }

    /** The bytes of the first part that carries a filename, or null. */
    static byte[] file(Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        int name = body.indexOf("filename=\"");
        int start = name < 0 ? -1 : body.indexOf("\r\n\r\n", name);
        if (start < 0) {
            return null;
        }
        start += 4;
        int end = body.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1), start);
        return end < 0 ? null : Arrays.copyOfRange(request.body, start, end);
    }
}
