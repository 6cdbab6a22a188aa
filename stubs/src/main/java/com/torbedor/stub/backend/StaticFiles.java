/*
 * Part of the stand-in for the app's backend (see BackendServer): the files under
 * resources/backend/static/ (covers, pages) and resources/backend/h5/ (the agreements the
 * privacy dialogs link to, the store's operation pop-ups), whole or by a Range of bytes.
 */
package com.torbedor.stub.backend;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StaticFiles {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private StaticFiles() {
    }

    static Reply serve(Request request) throws Exception {
        String name = request.path.substring(1);
        return file(request, name, name.contains("..") ? null : Data.bytes(name));
    }

    /** The file's bytes, or the Range of them that the request asks for. */
    static Reply file(Request request, String name, byte[] data) {
        if (data == null) {
            return Reply.status(404);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null) {
            type = "application/octet-stream";
        }
        String range = request.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            return new Reply(200, type, data).header("Accept-Ranges", "bytes");
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from > to) {
            return Reply.status(416).header("Content-Range", "bytes */" + data.length);
        }
        return new Reply(206, type, Arrays.copyOfRange(data, from, to + 1))
                .header("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
    }
}
