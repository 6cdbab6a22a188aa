package com.torbedor.iReader.read.ui;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * The reply to a fee page's command (buy this chapter, subscribe ...), fetched while a loading
 * dialog shows: the dialog goes; a success reloads the chapter's fee page so the bought text
 * shows, a failure tells the server's message.
 */
public class UrlFetchListener implements OnHttpEventListener {

    private final BookBrowserFragment mFragment;
    private final boolean mSubscribe;
    private final int mChapterIndex;
    private final boolean mAuto;

    public UrlFetchListener(BookBrowserFragment fragment, boolean subscribe, int chapterIndex, boolean auto) {
        mFragment = fragment;
        mSubscribe = subscribe;
        mChapterIndex = chapterIndex;
        mAuto = auto;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
        if (event == AbsHttpChannel.EVENT_ON_ERROR) {
            APP.hideProgressDialog();
            APP.showToast("网络异常，请稍后重试");
            return;
        }
        if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
            return;
        }
        APP.hideProgressDialog();
        String message = null;
        boolean ok = false;
        try {
            JSONObject json = new JSONObject(String.valueOf(obj));
            ok = json.optInt("code", -1) == 0;
            message = json.optString("msg");
        } catch (Exception ignored) {
        }
        if (ok) {
            if (mFragment.getActivity() != null) {
                mFragment.refreshFeeHtml(mChapterIndex);
            }
        } else {
            APP.showToast(TextUtils.isEmpty(message) ? "购买失败" : message);
        }
    }
}
