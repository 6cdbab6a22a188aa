package com.torbedor.net;

import okhttp3.OkHttpClient;

/**
 * The network a channel sends its requests through.
 */
public interface INetWork {
    OkHttpClient getClient();
}
