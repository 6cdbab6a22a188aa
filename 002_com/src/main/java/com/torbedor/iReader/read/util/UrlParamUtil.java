/*
 * Merges extra query parameters into a URL string. It keeps the URL's other parts and lets the new
 * values win when keys clash.
 */
package com.torbedor.iReader.read.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 类描述  [URL地址动态参数拼接]
 */
public class UrlParamUtil {

    private static Map<String, String> parseQueryParams(Uri uri) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        // Each name is kept once with its first value, so repeated keys such as a=1&a=2 collapse
        // to a=1.
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            result.put(key, value);
        }
        return result;
    }

    /**
     * 拼接url参数
     */
    public static String appendQueryParams(String baseUrl, Map<String, String> params) {
        try {
            Uri uri = Uri.parse(baseUrl);
            Uri.Builder rawQueryParams = uri.buildUpon();
            Map<String, String> parsedParams = parseQueryParams(uri);
            // Caller values overwrite existing ones with the same key.
            parsedParams.putAll(params);
            rawQueryParams.clearQuery();

            Set<Map.Entry<String, String>> entries = parsedParams.entrySet();
            // HashMap order decides the rebuilt query order: path?a=1&b=2 merged with b=3 and c=4
            // yields a=1, b=3 and c=4 in no fixed order.
            for (Map.Entry<String, String> entry : entries) {
                rawQueryParams.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return rawQueryParams.build().toString();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return null;
        }
    }
}
