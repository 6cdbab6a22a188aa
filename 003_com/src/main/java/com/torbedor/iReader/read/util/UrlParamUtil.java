/*
 * Merges extra query parameters into a URL. It reads the existing parameters into a map,
 * overwrites them with the new ones, then rebuilds the query from that map.
 */
package com.torbedor.iReader.read.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UrlParamUtil {
    /**
     * append the query parameters to the url
     */
    public static String appendQueryParams(String originalUrl, Map<String, String> params) {
        try {
            Uri originalUri = Uri.parse(originalUrl);
            Uri.Builder builder = originalUri.buildUpon();
            // Each key keeps only its first value, because getQueryParameter returns the first
            // one. Values come back decoded, and appendQueryParameter encodes them again.
            Map<String, String> existingParams = parseQueryParams(originalUri);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // New values win: the query a=1&b=2 merged with b=3 and c=4 gives a=1, b=3 and
                // c=4. The HashMap decides the final order, so the original parameter order is not
                // kept.
                existingParams.put(entry.getKey(), entry.getValue());
            }
            builder.clearQuery();
            for (Map.Entry<String, String> entry : existingParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.build().toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * parse the query parameters to the map
     */
    private static Map<String, String> parseQueryParams(Uri uri) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            params.put(key, value);
        }
        return params;
    }
}
