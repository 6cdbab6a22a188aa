/*
 * When invoked as a Kotlin no-argument function, this callback opens the privacy policy through
 * ActivityHelper and returns null; the top-menu listener it is built with is stored but never
 * read.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReader.ui.activity.ActivityHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$ActivityOpenCallback implements Function0<Unit> {
	/**
	 * Held only so the callback is tied to the listener that created it.
	 */
	final BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener;

	BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$ActivityOpenCallback(BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener) {
		this.topMenuListener = topMenuListener;
	}

	@Override public Unit invoke() {
		ActivityHelper.openPrivacyPolicy();
		return null;
	}
}
