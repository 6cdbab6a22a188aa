/*
 * Interprets the HTTP result of a fee request for the reading fragment, keeping the progress
 * dialog in step with the outcome.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

    class FeeHttpListener implements OnHttpEventListener {
        final BookBrowserFragment fragment;
        final boolean refreshOnSuccess;
        final int chapterIndex;
        final boolean clearCache;

        FeeHttpListener(BookBrowserFragment fragment, boolean refreashOnSuccess, int chapter,
                boolean clearCache2) {
            this.fragment = fragment;
            this.refreshOnSuccess = refreashOnSuccess;
            this.chapterIndex = chapter;
            this.clearCache = clearCache2;
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int command, Object param) {
            // Command 0 hides the dialog and command 5 carries the response body. Any other
            // command is ignored and leaves the dialog up.
            if (command != 0) {
                if (command == 5) {
                    // A missing or non-string body only hides the dialog.
                    if (param == null || !(param instanceof String)) {
                        APP.hideProgressDialog();
                        return;
                    }
                    try {
                        // optInt returns 0 when "code" is absent or not a number, so a body
                        // without a code takes the success branch.
                        int code = new JSONObject((String) param).optInt("code");
                        if (code == 0) {
                            // On success the dialog is not hidden here. PostFeeRunnable is posted
                            // to the application handler, after setTmpInsertBook(true) when
                            // refreshOnSuccess is set.
                            if (refreshOnSuccess) {
                                fragment.setTmpInsertBook(true);
                            }
                            IreaderApplication.getInstance().getHandler()
                                    .post(new PostFeeRunnable(this));
                        } else if (code == 50000) {
                            // Code 50000 runs LoginRunnable on the UI thread and hides the dialog;
                            // other codes and parse errors only hide it.
                            fragment.getActivity().runOnUiThread(new LoginRunnable(this));
                            APP.hideProgressDialog();
                        } else {
                            APP.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        APP.hideProgressDialog();
                    }
                }
            } else {
                APP.hideProgressDialog();
            }
        }
    }
