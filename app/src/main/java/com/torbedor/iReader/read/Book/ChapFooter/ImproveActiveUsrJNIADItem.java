/*
 * Builds a tappable text banner offering the come-back cash reward and reports each showing to
 * event tracking. updateInfoData only stores the amount and link; updateUI writes the text and
 * colours into the view, and getView creates the view on its first call and then refreshes it. The
 * night flag is kept in a field, so colours chosen before the view exists are applied once it is
 * built. onDestroy detaches and drops the view, and the next getView builds a new one.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * The come-back task at a chapter's end (engine item 1035): the cash the task pays and, on a tap,
 * the task's page; every showing is reported with the page's exposure info.
 */
public class ImproveActiveUsrJNIADItem {

    private TextView mView;
    private String mAmount;
    private String mUrl;
    private boolean mNight;

    public View getView(Activity activity) {
        // The view is built once and reused until onDestroy clears it; later calls only refresh
        // its text and colours.
        if (mView == null) {
            mView = new TextView(activity);
            mView.setGravity(Gravity.CENTER);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int pad = Util.dipToPixel2(14);
            mView.setPadding(pad, pad, pad, pad);
            // mUrl is read when the tap happens, so a link passed to updateInfoData after the view
            // exists is still the one opened.
            mView.setOnClickListener(v -> UrlLauncher.open(mUrl));
        }
        updateUI();
        return mView;
    }

    /**
     * Stores only; the shown text stays as it was until updateUI or getView runs.
     */
    public void updateInfoData(String formatAmount, String url) {
        mAmount = formatAmount;
        mUrl = url;
    }

    public void updateUI() {
        if (mView == null) {
            return;
        }
        // A null amount is written as an empty string, so the text never shows "null".
        mView.setText("回来读书，领" + (mAmount == null ? "" : mAmount) + "元现金");
        // Reapplies the stored night flag, so a mode set while there was no view is applied now.
        setColorByNightMode(mNight);
    }

    /**
     * Any exception from building the JSON or from tracking is swallowed, so a failed report never
     * reaches the caller; a null exposeInfo is sent as the text "null".
     */
    public void onExposeEvent(Object exposeInfo) {
        try {
            JSONObject event = new JSONObject();
            event.put("content", "improve_active_user_task");
            event.put("info", String.valueOf(exposeInfo));
            SensorsDataHelper.trackEvent2("get_Item", event);
        } catch (Exception ignored) {
        }
    }

    public void setColorByNightMode(boolean night) {
        // Kept even without a view, so getView and updateUI can apply it later.
        mNight = night;
        if (mView != null) {
            mView.setTextColor(night ? 0xFF8A8A8A : 0xFFE8554D);
            mView.setBackgroundColor(night ? 0xFF2A2A2A : 0xFFFFF3E8);
        }
    }

    public void onDestroy() {
        if (mView != null) {
            Util.removeView(mView);
            // Cleared so the next getView builds a new view instead of reusing a detached one.
            mView = null;
        }
    }
}
