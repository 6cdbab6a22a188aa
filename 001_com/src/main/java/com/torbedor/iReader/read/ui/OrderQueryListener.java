/*
 * Parses the HTTP reply of an order query for one chapter and decides what follows. On success it
 * posts OrderQuerySuccessTask on the application handler, and that task reads this listener's
 * fragment, chapterIndex and clearCache. Code 50000 posts LoginRequiredTask on the UI thread. Any
 * other code or a parse failure only hides the progress dialog.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class OrderQueryListener implements OnHttpEventListener {
    final boolean showProgress;
    final int chapterIndex;
    final boolean clearCache;
    final BookBrowserFragment fragment;

    OrderQueryListener(BookBrowserFragment fragment, boolean showProgress, int chapterIndex, boolean clearCache) {
        this.fragment = fragment;
        this.showProgress = showProgress;
        this.chapterIndex = chapterIndex;
        this.clearCache = clearCache;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int type, Object data) {
        // Type 0 carries no body, so only the dialog is dismissed.
        if (type == 0) {
            APP.hideProgressDialog();
            return;
        }
        // Only type 5 carries the response body; every other event type is ignored here.
        if (type != 5) return;

        if (data == null || !(data instanceof String)) {
            APP.hideProgressDialog();
            return;
        }

        try {
            JSONObject json = new JSONObject((String) data);
            // optInt yields 0 when "code" is absent, so a body without a code is handled as
            // success.
            int code = json.optInt("code");
            if (code == 0) {
                // The success path leaves the progress dialog as it is; fragment loading is shown
                // only when showProgress is true.
                if (showProgress) fragment.showLoading(true);
                IreaderApplication.getInstance().getHandler().post(new OrderQuerySuccessTask(this));
                return;
            }
            if (code == 50000) {
                fragment.getActivity().runOnUiThread(new LoginRequiredTask(this));
                APP.hideProgressDialog();
                return;
            }
            APP.hideProgressDialog();
        } catch (Exception e) {
            APP.hideProgressDialog();
        }
    }
}
