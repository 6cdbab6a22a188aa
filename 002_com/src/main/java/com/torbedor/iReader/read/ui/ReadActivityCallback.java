/*
 * A no-argument Kotlin callback that, when invoked, passes the privacy-policy agreement on to
 * PrivacyDialogHelper.onPrivacyAgreed and returns null.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class ReadActivityCallback implements Function0<Unit> {

    final BookBrowserMenuBarListener menuBarListener;

    ReadActivityCallback(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public Unit invoke() {
        PrivacyDialogHelper.onPrivacyAgreed();
        return null;
    }
}
