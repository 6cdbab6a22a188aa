/*
 * Receives the HTTP events of one chapter's order query and decides what follows. Event 5 carries
 * the response body as a JSON string. Code 0 optionally shows order loading and posts an
 * OrderRefreshRunnable on the application handler, and code 50000 asks for login on the UI thread.
 * Any other code, a parse error or a non-string body hides the progress dialog, and event 0 only
 * hides it. The stored flags and chapter index are read later by those runnables.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
     * 查询订单监听器
     */
    class OrderQueryListener implements
                              OnHttpEventListener {
        final boolean showLoading;
        final boolean clearCache;
        /**
         * OrderRefreshRunnable refreshes and then loads this chapter, and it joins this index to
         * the fragment's order key prefix to build the cache key.
         */
        final int  chapterIndex;
        final BookBrowserFragment fragment;
        OrderQueryListener(BookBrowserFragment varouter,boolean varshowLoading,int varchapterIndex,boolean varclearCache) { this.fragment=varouter;this.showLoading=varshowLoading;this.chapterIndex=varchapterIndex;this.clearCache=varclearCache; }

        public void onHttpEvent(AbsHttpChannel channel, int event,
                Object evt) {
            switch (event) {
                case 0:
                    APP.hideProgressDialog();
                    break;
                case 5:
                    if (evt != null && evt instanceof String) {
                        try {
                            JSONObject obj = new JSONObject((String) evt);
                            final int code = obj.optInt("code");
                            // On success the progress dialog is not hidden here; only event 0 and
                            // the failure branches hide it.
                            if (code == 0) {
                                // 请求成功
                                if (showLoading) {
                                    fragment.showOrderLoading(true);
                                }
                                IreaderApplication.getInstance().getHandler().post(new OrderRefreshRunnable(this));
                            } else if (code == 50000) {
                                fragment.getActivity().runOnUiThread(new LoginPromptRunnable(this));
                                APP.hideProgressDialog();
                            } else {
                                APP.hideProgressDialog();
                            }
                        } catch (Exception e) {
                            APP.hideProgressDialog();
                        }
                    } else {
                        APP.hideProgressDialog();
                    }
                    break;
            }
        }
    }
