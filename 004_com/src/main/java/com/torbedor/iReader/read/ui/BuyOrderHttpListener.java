/*
 * Reacts to the HTTP result of a purchase order. When the JSON code is 0, it marks the fragment
 * for refresh if asked and posts a BuyOrderRefreshTask to the application handler. Code 50000
 * opens a login prompt on the activity's UI thread. Every other outcome, including a non-string
 * body, only hides the progress dialog. The constructor arguments are kept for the scheduled tasks
 * to read later.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class BuyOrderHttpListener implements OnHttpEventListener {

    final BookBrowserFragment fragment;
    final boolean needRefresh;
    final int chapterIndex;
    final boolean clearCache;

    BuyOrderHttpListener(BookBrowserFragment fragment, boolean needRefresh, int chapterIndex, boolean clearCache) {
        this.fragment = fragment;
        this.needRefresh = needRefresh;
        this.chapterIndex = chapterIndex;
        this.clearCache = clearCache;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int msgType, Object obj) {
        switch (msgType) {
            // Message types other than 0 and 5 are ignored.
            case 0:
                APP.hideProgressDialog();
                break;
            case 5:
                if (obj != null && obj instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        // optInt returns 0 when "code" is missing or not numeric, so a body such
                        // as {} takes the success branch.
                        int code = json.optInt("code");
                        if (code == 0) {
                            if (needRefresh) {
                                fragment.setNeedRefresh(true);
                            }

                            IreaderApplication.getInstance().getHandler().post(new BuyOrderRefreshTask(this));

                        } else if (code == 50000) {
                            fragment.getActivity().runOnUiThread(new LoginPromptTask(this));
                            APP.hideProgressDialog();
                        } else {
                            APP.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON ends here and only hides the progress
                        // dialog.
                        APP.hideProgressDialog();
                    }
                } else {
                    APP.hideProgressDialog();
                }
                break;
        }
    }
}
