package com.torbedor.iReader.module.proxy;

import android.os.Bundle;
import android.os.IBinder;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * The host's side of a module: commands go to the module as a Bundle and come back as a Bundle,
 * or later through the Callback. While the module's plugin is not installed there is no binder and
 * every command is answered with an empty reply.
 */
public abstract class Proxy {

    /** The module's binder, or null while its plugin is not installed. */
    public IBinder getBinder() {
        return null;
    }

    public Bundle transact(Bundle bundle, Callback callback) {
        return new Bundle();
    }
}
