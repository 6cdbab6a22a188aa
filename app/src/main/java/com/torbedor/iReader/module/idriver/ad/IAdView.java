package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * An ad slot view made by the ad module (AdProxy.getAdView). The host drives it with Bundle
 * commands; it is a View of the module's own, so hosts cast it to View to place it.
 */
public interface IAdView {
    Bundle transact(Bundle bundle, Callback callback);

    View getAdView(Bundle bundle);

    /** Values the host hands the slot for its next loads (book, chapter...). */
    void setExtras(Bundle extras);

    void loadAd();

    void onDestroy();
}
