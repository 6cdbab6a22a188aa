/*
 * Kotlin no-argument function whose invoke() shows the privacy agreement through
 * PrivacyAgreement.showAgreement() and returns null as its Unit result; the stored BookMenuActions
 * reference is not read here.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReader.ui.activity.PrivacyAgreement;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class BookBrowserFragment$MenuShowTask$BookMenuActions$CloseActivityFunction implements Function0<Unit> {
    final BookBrowserFragment$MenuShowTask$BookMenuActions this$2;

    BookBrowserFragment$MenuShowTask$BookMenuActions$CloseActivityFunction(
            BookBrowserFragment$MenuShowTask$BookMenuActions bookMenuActions) {
        this$2 = bookMenuActions;
    }

    @Override
    public Unit invoke() {
        PrivacyAgreement.showAgreement();
        return null;
    }
}
