/*
 * Routes dialog commands carried in a Bundle to one of four reusable dialog instances. The
 * instance in use is kept in currentDialog, so later commands such as dismiss, progress and title
 * updates reach that same dialog. handleCommand reads the command and main style, takes a single
 * branch and returns, and an unknown command has no effect. Both show branches dismiss the current
 * dialog before choosing the next one.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

public class DialogController {

    public static final String DIALOG_TYPE = "DIALOG_TYPE";              // 业务传入，目前有哪些就定义在这里
    public static final String EXEMPT_AD_TYPE = "DIALOG_TYPE_EXEMPT_AD"; // 免广告倒计时类型
    public static final String EXEMPT_AD_CLICK_ENTER_VIEW_TYPE = "DIALOG_TYPE_EXEMPT_AD_CLICK_ENTER_VIEW"; // 点击免广告入口的弹窗类型
    public static final String EXEMPT_AD_NO_TIME_TYPE = "DIALOG_TYPE_EXEMPT_AD_NO_TIME";    // 无广告时长类型
    public static final String EXEMPT_AD_MIS_TOUCH_TYPE = "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH";  // 误触事件
    public static final String UPDATE_TITLE_COMMAND = "DIALOG_UPDATE_TITLE";  // 更新弹窗的ui消息，命令型
    public static final String SHOW_OR_UPDATE_COMMAND = "dialog_show_or_update";  // 展示弹窗或者更新弹窗的ui消息，命令型
    public static final String MAIN_STYLE_KEY = "DIALOG_MAIN_STYLE_KEY"; // 用于区分大类型
    public static final String DISMISS_COMMAND = "dismiss";  // 关闭弹窗，命令型
    public static final String SHOW_COMMAND = "show";        // 显示弹窗，命令型
    public static final String COMMAND_KEY = "DIALOG_COMMAND";            // 传入字段的命令
    public static final String UPDATE_PROGRESS_COMMAND = "DIALOG_UPDATE_PROGRESS"; // 更新进度，命令型

    /**
     * The dialog last chosen for display. It stays set after other branches dismiss it and is
     * cleared only by the dismiss command.
     */
    private BaseDialog currentDialog;

    //class init
    private ReadPageExemptDialog readPageDialog = new ReadPageExemptDialog();
    /**
     * These dialogs are created once and reused, so state such as the read-time dialog's close
     * count carries from one call to the next.
     */
    private ExemptReadTimeDialog readTimeDialog = new ExemptReadTimeDialog();
    private ExtraVideoRewardDialog extraVideoDialog = new ExtraVideoRewardDialog();
    private NoPageAdDialog noPageAdDialog = new NoPageAdDialog();   // 无页广告

    public DialogController() {

    }

    /**
     * @param bundle 传入的参数
     */
    public void handleCommand(Bundle bundle, Callback callback) {
        if (bundle == null) {
            return;
        }
        // With a default given, getString returns "" for a missing key, so command is never null
        // and command.equals below cannot throw.
        String command = bundle.getString(COMMAND_KEY, "");
        // -1 when the bundle has no main style.
        int mainStyle = bundle.getInt(MAIN_STYLE_KEY, -1);
        // 弹窗
        if (DISMISS_COMMAND.equals(command)) {
            if (currentDialog != null) {
                currentDialog.dismissDialog();
            }
            currentDialog = null;
            return;
        }

        // Progress goes only to a showing read-page or read-time dialog; in any other state the
        // command is ignored.
        if (UPDATE_PROGRESS_COMMAND.equals(command)) {
            if (currentDialog != null && currentDialog.isDialogShowing()) {
                if (currentDialog instanceof ReadPageExemptDialog) {
                    ReadPageExemptDialog dialog = (ReadPageExemptDialog) currentDialog;
                    dialog.updateProgress(bundle);
                } else if (currentDialog instanceof ExemptReadTimeDialog){
                    ExemptReadTimeDialog dialog = (ExemptReadTimeDialog) currentDialog;
                    dialog.updateProgress(bundle);
                } else {
                    return;
                }
            }
            return;
        }
        if (UPDATE_TITLE_COMMAND.equals(command)) {
            if (currentDialog != null && currentDialog instanceof ReadPageExemptDialog && currentDialog.isDialogShowing()) {
                ReadPageExemptDialog dialog = (ReadPageExemptDialog) currentDialog;
                dialog.updateTitle(bundle);
            }
            return;
        }

        if (command.equals(SHOW_COMMAND)) {
            //弹窗前都去关掉之前的
            if (currentDialog != null) {
                currentDialog.dismissDialog();
            }

            // For types zero and one, and for a style no check matches, currentDialog keeps its
            // old value. The dialog just dismissed, if any, then gets showDialog again with this
            // bundle.
            if (DialogTypes.isTypeZero(mainStyle) || DialogTypes.isTypeOne(mainStyle)) {
                // 这两种类型不切换弹窗
            } else if (DialogTypes.isTypeTwo(mainStyle)) {
                currentDialog = readPageDialog;
            } else if (DialogTypes.isTypeThree(mainStyle)) {
                currentDialog = readTimeDialog;
            } else if (DialogTypes.isTypeFour(mainStyle)) {
                currentDialog = extraVideoDialog;
            }

            if (currentDialog != null) {
                currentDialog.showDialog(bundle, callback);
            }
            return;
        }

        // 免广告倒计时类弹窗：展示或更新
        if (SHOW_OR_UPDATE_COMMAND.equals(command)) {
            // 是否还有视频可看
            int videoRemainCount = bundle.getInt("params_video_total_remain_count");
            // 是否可以继续看
            int continueWatchCount = bundle.getInt("param_extal_no_ad_reward_all_allow_count");
            if (currentDialog != null && currentDialog.isDialogShowing() && currentDialog instanceof ExemptReadTimeDialog) {
                // Example: videoRemainCount 2 and continueWatchCount 1. A close count of 0 rebinds
                // the visible dialog with the new bundle, while a close count of 1 dismisses it.
                boolean show = videoRemainCount > 0 && ((ExemptReadTimeDialog)currentDialog).getCloseCount() < continueWatchCount;
                if (show) {
                    // 更新当前弹窗
                    currentDialog.bindContent(bundle, callback);
                } else {
                    // 关闭当前弹窗
                    currentDialog.dismissDialog();
                }
                return;
            }

            // Reached only when no read-time dialog is showing. With no videos left, nothing new
            // is shown.
            if (videoRemainCount <= 0) {
                // 没有可观看的视频直接退出
                return;
            }

            // 展示弹窗
            // 判断需要显示哪一个弹窗['无页广告'|'免广告阅读时长']
            boolean isLastDialogNoAd = false;
            if (currentDialog != null && currentDialog instanceof NoPageAdDialog) {
                isLastDialogNoAd = true;
            }

            if (currentDialog != null) {
                currentDialog.dismissDialog();
            }
            long continueWatchTime = SPHelper.getInstance().getLong("sp_key_no_page_ad_continue_watch_video", 0);
            Bundle bundle1 = AdUtil.getNoAdTimeInfo();
            long timeRemain = 0;
            if (bundle1 != null) {
                // 读取剩余无页广告时间
                timeRemain = bundle1.getLong("param_no_ad_time_page", 0);
            }

            // The no-page-ad dialog is chosen only when the stored value is 0 or less and page
            // ad-free time remains. For example, a stored 0 with timeRemain 300 picks it, while a
            // positive stored value or a timeRemain of 0 picks the read-time dialog.
            if ((continueWatchTime <= 0) && (timeRemain > 0)) {
                currentDialog = noPageAdDialog;
            } else {
                currentDialog = readTimeDialog;
                // Coming from the no-page-ad dialog starts the read-time dialog at a close count
                // of 1. With continueWatchCount 1, the next show-or-update then dismisses it.
                if (isLastDialogNoAd) {
                    readTimeDialog.setCloseCount(1);
                } else {
                    readTimeDialog.setCloseCount(0);
                }
            }
            currentDialog.showDialog(bundle, callback);
            return;
        }
    }
}
