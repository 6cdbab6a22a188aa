/*
 * A no-argument Kotlin callback that, when invoked, shows a toast saying the feature can be used
 * only after agreeing to the privacy policy.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class PrivacyToastCallback implements Function0<Unit> {

    final BookBrowserMenuBarListener menuBarListener;

    PrivacyToastCallback(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public Unit invoke() {
        PluginRely.showToast("此功能需您同意隐私政策后才可使用");
        return null;
    }
}
