package com.torbedor.iReader.cache.glide.load.model;

import java.util.Collections;
import java.util.Map;

/**
 * The address of an image on the network.
 */
public class GlideUrl {
    private final String url;

    public GlideUrl(String url) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("no url");
        }
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }

    /** Headers sent with the request. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getCacheKey() {
        return url;
    }
}
