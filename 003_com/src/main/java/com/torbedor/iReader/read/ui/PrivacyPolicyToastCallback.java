/*
 * Kotlin no-argument callback that shows a fixed toast message through PluginRely each time it is
 * invoked.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 提示需同意隐私政策后才可使用的Toast
 */
class PrivacyPolicyToastCallback implements Function0<Unit> {
    PrivacyPolicyToastCallback(ReaderMenuBarListener listener) {
        this.listener = listener;}
    final ReaderMenuBarListener listener;

    @Override
    public Unit invoke() {
        // The message is written as Unicode escapes and passed to showToast as is.
        PluginRely.showToast("\u6b64\u529f\u80fd\u9700\u60a8\u540c\u610f\u9690\u79c1\u653f\u7b56\u540e\u624d\u53ef\u4f7f\u7528");
        return null;
    }
}
