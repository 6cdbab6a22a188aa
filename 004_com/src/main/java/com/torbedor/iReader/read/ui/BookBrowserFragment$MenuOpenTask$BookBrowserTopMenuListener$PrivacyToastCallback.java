/*
 * When invoked as a Kotlin no-argument function, this callback shows a toast telling the user the
 * feature can only be used after agreeing to the privacy policy, and then returns null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$PrivacyToastCallback implements Function0<Unit> {
	final BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener;

	BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$PrivacyToastCallback(BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener) {
		this.topMenuListener = topMenuListener;
	}

	@Override public Unit invoke() {
		PluginRely.showToast("此功能需您同意隐私政策后才可使用");
		return null;
	}
}
