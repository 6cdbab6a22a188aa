/*
 * Builds the image client, allowing 15 seconds to connect and 30 seconds between reads; each call
 * makes a new client.
 */
package com.torbedor.iReader.cache;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The client images are fetched with.
 */
final class OkHttpClientProvider {
    private OkHttpClientProvider() {
    }

    static OkHttpClient createClient() {
        return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }
}
