package com.torbedor.iReader.cache;

import android.content.Context;

import com.torbedor.iReader.cache.glide.load.data.DataFetcher;
import com.torbedor.iReader.cache.glide.load.model.GenericLoaderFactory;
import com.torbedor.iReader.cache.glide.load.model.GlideUrl;
import com.torbedor.iReader.cache.glide.load.model.ModelLoader;
import com.torbedor.iReader.cache.glide.load.model.ModelLoaderFactory;
import com.torbedor.iReader.reject.VersionCode;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * A simple model loader for fetching media over http/https using OkHttp.
 */
@VersionCode(710000)
public class OkHttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * The default factory for {@link com.torbedor.iReader.cache.OkHttpGlideUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so that the double-checked locking in getSharedClient makes a fully built
         * client visible to other threads.
         */
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        /**
         * Creates the client lazily on first use. The second null check inside the lock stops two
         * racing threads from each creating one.
         */
        private static OkHttpClient getSharedClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = OkHttpClientProvider.createClient();
                    }
                }
            }
            return sharedClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            this(getSharedClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        /**
         * Every loader built by this factory shares the same client.
         */
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpGlideUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

    private final OkHttpClient client;

    public OkHttpGlideUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Width and height are not used; the fetcher streams the response unchanged.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }
}
