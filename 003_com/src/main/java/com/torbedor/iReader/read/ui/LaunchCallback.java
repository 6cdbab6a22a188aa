/*
 * Kotlin no-argument callback whose invoke calls AdSwitchConfig.init() each time it runs.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReader.ui.activity.AdSwitchConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class LaunchCallback implements Function0<Unit> {
    LaunchCallback(ReaderMenuBarListener listener) {
        this.listener = listener;
    }

    final ReaderMenuBarListener listener;

    @Override
    public Unit invoke() {
        AdSwitchConfig.init();
        // Returns null instead of a Unit value, since the callback has no result.
        return null;
    }
}
