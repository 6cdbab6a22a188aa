/*
 * Receives an ad wall reply and passes it to an AdWallPreviewUpdater, run through the
 * application's runOnUiThread. The updater fills the preview views using the manager, the three
 * text views and the params bundle captured here.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallPreviewCallback implements Callback {
    final AdWallManager manager;
    final TextView secondaryView;
    final TextView titleView;
    final TextView descriptionView;
    final Bundle params;

    AdWallPreviewCallback(AdWallManager manager, TextView secondaryView,
                          TextView titleView, TextView descriptionView, Bundle params) {
        this.manager = manager;
        this.secondaryView = secondaryView;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.params = params;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // Each reply creates a fresh updater that holds this callback and the reply bundle, which
        // may be null.
        IreaderApplication.getInstance().runOnUiThread(new AdWallPreviewUpdater(this, bundle));
    }
}
