/*
 * Footer listener for a DRM dialog that keeps the fragment and the DrmResultInfo behind it.
 * onEvent branches on the button code and on the info's status. Each branch first sends a click
 * event with the same page fields and a different cli_res_type. It then reopens the book, opens
 * the VIP web page, starts a chapter or EPUB purchase, or closes. Several paths set flags on
 * bookBrowser, such as mIsGoToVip, mIsBuyingChapter, mIsGoToEpubBuy and mPendingChapterId.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.dj.chamei.R;
import com.dj.chamei.config.VipUrlConfig;
import com.dj.chamei.log.DebugLogger;
import com.torbedor.iReader.Entrance.PageLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.core.valviVio.task.CancelableTask;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

class DrmDialogListener implements IDefaultFooterListener {
	
	final BookBrowserFragment bookBrowser;
	final DrmResultInfo drmInfo;
	
	DrmDialogListener(BookBrowserFragment browser, DrmResultInfo info) {
		bookBrowser = browser;
		drmInfo = info;
	}
	
	@Override
	public void onEvent(int which, Object object) {
		// Branch order matters. Code 13 with an mStatus other than 1 or 3 retries opening here.
		// Code 13 with status 1 or 3 falls to the VIP branch below, so status 2 reloads and status
		// 3 opens the VIP page.
		if(which == 13 && 1 != drmInfo.mStatus && 3 != drmInfo.mStatus){
			Map<String, String> map = new ArrayMap<>();
			map.put("page_type", "reading");
			map.put("page_key", bookBrowser.getBookId());
			map.put("page_name", bookBrowser.getBookName());
			map.put("cli_res_type", "read");
			map.put("cli_res_id", String.valueOf(drmInfo.msgType));
			map.put("cli_res_name","drm弹窗");
			BEvent.clickEvent(map, true, null);

			if(bookBrowser.isValviVio()){
				// For valviVio books, the open position is reset to one built by
				// core.createPosition(0, 0, false) before reloading, and a null result keeps the
				// old position. Type 5 books are retried through the reader controller instead.
				// Other types only send the event.
				String v = core.createPosition(0, 0, false);
				if(v != null) {
					bookBrowser.mBook.setOpenPosition(v);
				}
				bookBrowser.reloadBook();
			}else if(bookBrowser.mBook.getBookType() == 5){
				bookBrowser.mReaderController.retryOpenBook(bookBrowser.mBook.getBookItem().mBookID, bookBrowser.mOpenParams);
			}
		} else if(which == 13){
			Map<String, String> map = new ArrayMap<>();
			map.put("page_type", "reading");
			map.put("page_key", bookBrowser.getBookId());
			map.put("page_name", bookBrowser.getBookName());
			map.put("cli_res_type", "buy_vip");
			map.put("cli_res_id", String.valueOf(drmInfo.msgType));
			map.put("cli_res_name","drm弹窗");
			BEvent.clickEvent(map, true, null);

			bookBrowser.mIsGoToVip = true;
			if(bookBrowser.isValviVio()){
				// The chapter id is stored only for valviVio books. The VIP URL gets the app's
				// unsigned parameters first and then the page-key query.
				bookBrowser.mPendingChapterId = drmInfo.chapterId;
			}
			String url = URL.appendURLParamNoSign(VipUrlConfig.URL_MY_VIP);
			url = Util.pinUrlParam(url, "pk=CLI_my_vip&pca=reading");
			PageLauncher.startWeb(bookBrowser.getActivity(), url,false,false);
		} else if(which == 11 && !bookBrowser.mIsDrmNotice) {
			Map<String, String> map = new ArrayMap<>();
			map.put("page_type", "reading");
			map.put("page_key", bookBrowser.getBookId());
			map.put("page_name", bookBrowser.getBookName());
			map.put("cli_res_type", "buy");
			map.put("cli_res_id", String.valueOf(drmInfo.msgType));
			map.put("cli_res_name","drm弹窗");
			BEvent.clickEvent(map, true, null);

			// With net type -1, no purchase starts. An error tip is shown, and the reader closes
			// unless it is a valviVio book that already has read content.
			if(Device.getNetType() == -1){
				bookBrowser.showErrorTip(10);
				if(!bookBrowser.isValviVio() || !bookBrowser.mHasReadContent){
					bookBrowser.finish();
				}
				return;
			}
			bookBrowser.mIsBuyingChapter = true;
			if(bookBrowser.isValviVio()){
				bookBrowser.mPendingChapterId = drmInfo.chapterId;

				// A progress dialog wired to DrmCancelListener is shown before buyChapter, whose
				// result goes to DrmUpdateListener. The cloud flag comes from isCloudChapter for
				// the same chapter.
				APP.showProgressDialog(APP.getString(R.string.loading_order), new DrmCancelListener(this), null);
				DebugLogger.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId="+drmInfo.bookId+",chapter="+ drmInfo.chapterId);
				boolean cloud = bookBrowser.isCloudChapter(drmInfo.chapterId, bookBrowser.getBookIdInt(),false);
				CancelableTask.getInstance().buyChapter(drmInfo.bookId, drmInfo.chapterId,
						new DrmUpdateListener(this), bookBrowser.getBuySource(), cloud);

			}else{
				bookBrowser.mIsGoToEpubBuy = true;
				// The EPUB purchase starts only when both the book and its item exist, but
				// mIsGoToEpubBuy is set either way.
				if(bookBrowser.mBook != null && bookBrowser.mBook.getBookItem() != null){
					String bookUrl = "iReaderEpub://book?bookid=" + bookBrowser.mBook.getBookItem().mBookID;
					bookBrowser.mEpubBuyHelper.startBuy(bookBrowser.getActivity(), bookBrowser.mBook, bookUrl);
				}
			}
		} else {
			// Any other code lands here, as does code 11 while mIsDrmNotice is set. Only the event
			// label differs between these cases. The reader then closes under the same rule as the
			// offline case, TTS stops, and an open chapter window is refreshed.
			if(which == 11 && bookBrowser.mIsDrmNotice) {
				Map<String, String> map = new ArrayMap<>();
				map.put("page_type", "reading");
				map.put("page_key", bookBrowser.getBookId());
				map.put("page_name", bookBrowser.getBookName());
				map.put("cli_res_type", "know");
				map.put("cli_res_id", String.valueOf(drmInfo.msgType));
				map.put("cli_res_name","drm弹窗");
				BEvent.clickEvent(map, true, null);
			} else {
				Map<String, String> map = new ArrayMap<>();
				map.put("page_type", "reading");
				map.put("page_key", bookBrowser.getBookId());
				map.put("page_name", bookBrowser.getBookName());
				map.put("cli_res_type", "cancel");
				map.put("cli_res_id", String.valueOf(drmInfo.msgType));
				map.put("cli_res_name","drm弹窗");
				BEvent.clickEvent(map, true, null);
			}

			if(!bookBrowser.isValviVio() || !bookBrowser.mHasReadContent){
				bookBrowser.finish();
			}
			TtsController.stopTts(BID.TTSStopBy.fee);
			if(bookBrowser.mChapterWindow != null && bookBrowser.mChapterWindow.isShown()){
				bookBrowser.mChapterWindow.refreshChapUI();
			}
		}
	}
}
