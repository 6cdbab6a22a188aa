/*
 * Kotlin no-argument function that, when invoked, shows a toast saying the feature can only be
 * used after agreeing to the privacy policy, then returns null for Unit.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class BookBrowserFragment$MenuShowTask$BookMenuActions$PrivacyToastFunction implements Function0<Unit> {
    /**
     * Outer BookMenuActions instance, kept but not used by invoke().
     */
    final BookBrowserFragment$MenuShowTask$BookMenuActions this$2;

    BookBrowserFragment$MenuShowTask$BookMenuActions$PrivacyToastFunction(
            BookBrowserFragment$MenuShowTask$BookMenuActions bookMenuActions) {
        this$2 = bookMenuActions;
    }

    @Override
    public Unit invoke() {
        PluginRely.showToast("此功能需您同意隐私政策后才可使用");
        return null;
    }
}
