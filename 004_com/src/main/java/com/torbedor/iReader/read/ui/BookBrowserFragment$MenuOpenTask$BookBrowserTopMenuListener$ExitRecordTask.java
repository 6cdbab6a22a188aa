/*
 * Runs when the reader is left from the top menu. It opens the record book or finishes the
 * fragment, as ChapterRecBookManager decides. Then, if the engine never finished initialising
 * during an ad delivery task, it sends a failure tracking event that carries the engine init code.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;

class BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$ExitRecordTask implements Runnable {
	final BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener;

	BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$ExitRecordTask(BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener) {
		this.topMenuListener = topMenuListener;
	}

	@Override
	public void run() {
		if(ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
			topMenuListener.menuOpenTask.fragment.openRecordBook();
		} else {
			topMenuListener.menuOpenTask.fragment.finish();
		}

		// Both flags are read after the exit step above, so the event reflects the fragment's
		// state at the moment of exit.
		if(!topMenuListener.menuOpenTask.fragment.mEngineInited && topMenuListener.menuOpenTask.fragment.isAdDeliveryTask()) {
			HashMap params = new HashMap();
			String isDownloadBook;
			// A GET_CHAPTER_TIME above zero is reported as "true" for is_download_book; zero or a
			// negative value gives "false".
			if(IreaderApplication.GET_CHAPTER_TIME > 0L) {
				isDownloadBook = "true";
			} else {
				isDownloadBook = "false";
			}

			params.put("is_download_book", isDownloadBook);
			// Concatenation turns the numeric init code into text, so a code of -1 is sent as
			// "-1".
			SensorsDataHelper.trackEventWithMap("task_toufang_engineiniti_req", 6, "fail", "eng5", "" + topMenuListener.menuOpenTask.fragment.mEngineInitCode, params);
		}

	}
}
