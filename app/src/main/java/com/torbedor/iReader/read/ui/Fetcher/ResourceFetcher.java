package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

/**
 * What the unlock dialog of a locked chapter offers (URL_CHAP_UNLOCK_STATUS, style free): asked
 * with the dialog's free data, its close state and the chosen coupon.
 */
public class ResourceFetcher {

    public interface FetchListener {
        void onSuccess();

        void onFail();
    }

    private JSONObject unlockInfo;

    public JSONObject getUnlockInfo() {
        return unlockInfo;
    }

    public void fetchUnlockInfo(String freeData, int dialogCloseStatus, int selectedCoupon, final FetchListener listener) {
        String url = URL.URL_CHAP_UNLOCK_STATUS + "?style=free&freeData=" + (freeData == null ? "" : android.net.Uri.encode(freeData))
                + "&closeStatus=" + dialogCloseStatus + "&coupon=" + selectedCoupon;
        FetchReply.get(URL.appendURLParam(url), new FetchReply() {
            @Override
            void onBody(JSONObject body) {
                unlockInfo = body;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            void onError() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }
}
