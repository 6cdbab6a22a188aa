/*
 * Shows the new-version offer as an AlertDialog whose action button follows SoftUpdateManager's
 * update status, and answers the popup queue's show, hide and priority calls. showPopup must run
 * first, since it builds the dialog that show, dismiss, isShowing and onPopupUpdated act on. A
 * forced update hides the cancel button and stops the dialog from being cancelled, and any
 * dismissal clears the manager's current popup.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dj.qinxian.R;
import com.dj.qinxian.shelfpopup.BasePopup;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONArray;

/**
 * The popup that offers a new version: its name and what changed, and one button that follows
 * the update's state: download, downloading, install.
 */
public class ActivityUpdatePopup extends BasePopup<BaseFragment> implements UpdatePopupHandler {
    private AlertDialog mDialog;
    private Activity mActivity;

    public ActivityUpdatePopup(BaseFragment fragment) {
        super(fragment);
    }

    public void showPopup(Activity activity, String des, String versionName) {
        mActivity = activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Under a forced update, neither back nor an outside tap can cancel the dialog.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.soft_update_title, versionName))
                .setMessage(describe(des))
                .setPositiveButton(R.string.soft_update_now, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(!SoftUpdateManager.isForceUpdate())
                .create();
        // The buttons exist only once the dialog is shown, and replacing the positive button's own
        // click listener keeps the dialog open on click so its label can change in place.
        mDialog.setOnShowListener(dialog -> {
            Button button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(v -> onButton());
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setVisibility(SoftUpdateManager.isForceUpdate() ? View.GONE : View.VISIBLE);
            onPopupUpdated();
        });
        mDialog.setOnDismissListener(dialog -> SoftUpdateManager.clearCurrentPopup());
        mDialog.show();
    }

    public void showPopupFromFragment(Activity activity, String des, String versionName) {
        showPopup(activity, des, versionName);
    }

    /** The lines of the update's description (a JSON array of strings), one a line. */
    private static String describe(String des) {
        // For ["Faster","Fixes"] the text is "Faster\nFixes"; text that isn't a JSON array is
        // shown as it is, and null gives an empty message.
        StringBuilder text = new StringBuilder();
        try {
            JSONArray lines = new JSONArray(des);
            for (int i = 0; i < lines.length(); i++) {
                text.append(i == 0 ? "" : "\n").append(lines.optString(i));
            }
        } catch (Exception e) {
            text.append(des == null ? "" : des);
        }
        return text.toString();
    }

    private void onButton() {
        // Status 4 is the one whose label reads install; every other status goes to
        // handleUpdateClick.
        if (SoftUpdateManager.getUpdateStatus() == 4) {
            SoftUpdateManager.installOrRetry(mActivity);
        } else {
            SoftUpdateManager.handleUpdateClick(mActivity);
        }
        onPopupUpdated();
    }

    /** The button tells the update's state again. */
    public void onPopupUpdated() {
        // Before showPopup, or once the dialog is dismissed, there is no button to relabel.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        int status = SoftUpdateManager.getUpdateStatus();
        // Status 4 gives install, 1 gives downloading, and any other status gives the update-now
        // label.
        int text = status == 4 ? R.string.soft_update_install
                : status == 1 ? R.string.soft_update_downloading_status : R.string.soft_update_now;
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(text);
    }

    @Override
    public void dismissOrDefer() {
        // Dismissing outright means onInstallStarted closes this popup.
        dismiss();
    }

    @Override
    public boolean canHide() {
        // The popup of a forced update refuses to be hidden.
        return !SoftUpdateManager.isForceUpdate();
    }

    @Override
    public void show() {
        // Reopens the dialog that showPopup built; before that call nothing happens.
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public int getPriority() {
        return PRIORITY_ONE;
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
