package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * The bridge to the ad module (plugin "pluginwebdiff_djad"). The plugin is not part of this app,
 * so there is no module behind it: commands get empty replies and no ad view is made, which the
 * callers read as "no ad".
 */
public class AdProxy extends Proxy {

    public IAdView getAdView(Context context, String adKey) {
        return getAdView(context, null, adKey);
    }

    public IAdView getAdView(Context context, Handler handler, String adKey) {
        return null;
    }
}
