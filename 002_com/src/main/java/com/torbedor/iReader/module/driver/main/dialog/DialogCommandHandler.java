/*
 * Routes dialog commands carried in a Bundle to one of four dialog instances kept for the
 * handler's lifetime, with currentDialog holding the one in use. The string under COMMAND_KEY
 * picks one of five actions: dismiss, a progress update, a title update, show by reward type, or
 * show-or-update of the ad-free reward flow. The reward type is read from MAIN_STYLE_KEY and
 * classified through RewardTypes. Each path that shows a new dialog dismisses the previous one
 * first.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

public class DialogCommandHandler {

    public static final String MAIN_STYLE_KEY = "DIALOG_MAIN_STYLE_KEY";

    public static final String COMMAND_KEY = "DIALOG_COMMAND";
    public static final String CMD_SHOW = "show";
    public static final String CMD_SHOW_OR_UPDATE = "dialog_show_or_update";
    public static final String CMD_DISMISS = "dismiss";
    public static final String CMD_UPDATE_PROGRESS = "DIALOG_UPDATE_PROGRESS";
    public static final String CMD_UPDATE_TITLE = "DIALOG_UPDATE_TITLE";

    /**
     * Each dialog object is created once and reused, while BaseDialog.show() builds a new window
     * on each show. State kept in these objects, such as the reward count, therefore carries over
     * between shows.
     */
    private ExemptReadTimeDialog progressDialog = new ExemptReadTimeDialog();
    private ExemptReadTimeDialog2 noAdRewardDialog = new ExemptReadTimeDialog2();
    private ExtraVideoRewardDialog exemptAdDialog = new ExtraVideoRewardDialog();
    private TimeTipDialog timeTipDialog = new TimeTipDialog();
    /**
     * Null when no type matched or after a dismiss command.
     */
    private BaseDialog currentDialog;
    public static final String TYPE_EXEMPT_AD = "DIALOG_TYPE_EXEMPT_AD";
    public static final String TYPE_KEY = "DIALOG_TYPE";
    public static final String TYPE_EXEMPT_AD_MIS_TOUCH = "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH";
    public static final String TYPE_EXEMPT_AD_NO_TIME = "DIALOG_TYPE_EXEMPT_AD_NO_TIME";
    public static final String TYPE_EXEMPT_AD_CLICK_ENTER_VIEW = "DIALOG_TYPE_EXEMPT_AD_CLICK_ENTER_VIEW";


    public void handleCommand(Bundle bundle, Callback callback) {
        // A null bundle is ignored. Missing keys give an empty command, which matches no branch,
        // and type -1.
        if (bundle == null) {
            return;
        }
        String cmd = bundle.getString(COMMAND_KEY, "");
        int readerMainType = bundle.getInt(MAIN_STYLE_KEY, -1);
        if (CMD_DISMISS.equals(cmd)) {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        } else if (CMD_UPDATE_PROGRESS.equals(cmd)) {
            // Progress goes only to a showing dialog of one of the two read-time types; any other
            // dialog ignores it.
            if (currentDialog != null && currentDialog.isShowing()) {
                if (currentDialog instanceof ExemptReadTimeDialog) {
                    ExemptReadTimeDialog dialog = (ExemptReadTimeDialog) currentDialog;
                    dialog.updateReadTime(bundle);
                } else if (currentDialog instanceof ExemptReadTimeDialog2) {
                    ExemptReadTimeDialog2 dialog = (ExemptReadTimeDialog2) currentDialog;
                    dialog.updateReadTime(bundle);
                }
            }
        } else if (CMD_UPDATE_TITLE.equals(cmd)) {
            // instanceof is false for null, so no separate null check is needed before
            // isShowing().
            if (currentDialog instanceof ExemptReadTimeDialog && currentDialog.isShowing()) {
                ExemptReadTimeDialog dialog = (ExemptReadTimeDialog) currentDialog;
                dialog.applyNoAdTimeSource(bundle);
            }
        } else if (CMD_SHOW.equals(cmd)) {
            // A show always replaces the old dialog: it is dismissed and cleared even when the new
            // type maps to no dialog.
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            currentDialog = null;
            // None and coin types, and any type no branch matches, leave currentDialog null, so
            // nothing is shown.
            if (RewardTypes.isTypeNone(readerMainType) || RewardTypes.isTypeCoin(readerMainType)) {
                // do nothing
            } else if (RewardTypes.isTypeBook(readerMainType)) {
                currentDialog = progressDialog;
            } else if (RewardTypes.isTypeThree(readerMainType)) {
                currentDialog = noAdRewardDialog;
            } else if (RewardTypes.isTypeFour(readerMainType)) {
                currentDialog = exemptAdDialog;
            }

            if (currentDialog != null) {
                currentDialog.show(bundle, callback);
            }
        } else if (CMD_SHOW_OR_UPDATE.equals(cmd)) {
            // video total  count
            int totalCount = bundle.getInt("params_video_total_remain_count");
            // Both counts default to 0 when absent. That makes the update path dismiss and the
            // show path return early.
            int allowCount = bundle.getInt("param_extal_no_ad_reward_all_allow_count");

            // This is the update path, taken only while the reward dialog is already showing.
            if (currentDialog != null && currentDialog.isShowing() && currentDialog instanceof ExemptReadTimeDialog2) {
                boolean isCountAvailable = totalCount > 0;
                boolean isUnderCap = ((ExemptReadTimeDialog2) currentDialog).getRewardCount() < allowCount;
                // Example: totalCount 2, allowCount 3 and a reward count of 3 give isUnderCap
                // false, so the dialog is dismissed instead of rebound.
                boolean showFreeDialog = isCountAvailable && isUnderCap;
                if (showFreeDialog) {
                    // Rebinding refreshes the showing dialog in place without building a new
                    // window.
                    currentDialog.bindData(bundle, callback);
                } else {
                    currentDialog.dismiss();
                }
            } else { // show dialog
                // With no videos left, whatever dialog is current is left untouched.
                if (totalCount <= 0) {
                    return;
                }
                // Recorded before the dismiss so the later branch knows the tip dialog came first.
                boolean isTimeTip = currentDialog != null && currentDialog instanceof TimeTipDialog;
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                // The time TimeTipDialog.onShow stored under the same key; 0 means the tip has
                // never been shown.
                long lastTipFreeAdTime = SPHelper.getInstance().getLong("sp_key_no_page_ad_continue_watch_video", 0);
                Bundle noAds = AdUtil.getNoAdTimeInfo();
                long freePageAdTime = noAds != null ? noAds.getLong("param_no_ad_time_page", 0) : 0;
                // The tip is chosen only while no show time is stored and page ad-free time is
                // positive. Once TimeTipDialog.onShow writes the time, later calls go to the
                // reward dialog.
                boolean showTimeTipsTime = lastTipFreeAdTime <= 0 && freePageAdTime > 0;//显示提示到账时长
                if (showTimeTipsTime) {
                    currentDialog = timeTipDialog;
                } else {
                    currentDialog = noAdRewardDialog;
                    // The reward count starts at 1 after the tip dialog and at 0 otherwise. The
                    // update path compares it with allowCount.
                    if (isTimeTip) {
                        ((ExemptReadTimeDialog2) currentDialog).setRewardCount(1);
                    } else {
                        ((ExemptReadTimeDialog2) currentDialog).setRewardCount(0);
                    }
                }
                // Both branches above assign currentDialog, so it is non-null here.
                currentDialog.show(bundle, callback);
            }
        }
    }
}
