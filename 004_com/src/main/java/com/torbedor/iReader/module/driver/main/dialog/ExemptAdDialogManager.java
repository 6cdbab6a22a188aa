/*
 * Routes dialog commands carried in a Bundle to one of four dialog instances that are created once
 * and reused, and keeps the active one in currentDialog. The command string picks the action.
 * Dismiss releases the current dialog. The two update commands forward the bundle only while the
 * current dialog is showing. Show picks a dialog by style. Show-or-update chooses between the
 * no-page dialog and the read-time dialog. Each path that shows a new dialog releases the previous
 * one first.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

public class ExemptAdDialogManager
{
    public static final String DIALOG_TYPE_EXEMPT_AD = "DIALOG_TYPE_EXEMPT_AD";
    public static final String DIALOG_MAIN_STYLE_KEY = "DIALOG_MAIN_STYLE_KEY";
    public static final String DIALOG_COMMAND = "DIALOG_COMMAND";
    public static final String DIALOG_UPDATE_TITLE = "DIALOG_UPDATE_TITLE";
    public static final String DIALOG_TYPE_EXEMPT_AD_CLICK_ENTER_VIEW = "DIALOG_TYPE_EXEMPT_AD_CLICK_ENTER_VIEW";
    public static final String DIALOG_UPDATE_PROGRESS = "DIALOG_UPDATE_PROGRESS";
    public static final String DIALOG_TYPE_EXEMPT_AD_NO_TIME = "DIALOG_TYPE_EXEMPT_AD_NO_TIME";
    public static final String DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH = "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH";
    public static final String DIALOG_TYPE = "DIALOG_TYPE";
    public static final String COMMAND_SHOW = "show";
    public static final String COMMAND_SHOW_OR_UPDATE = "dialog_show_or_update";
    public static final String COMMAND_DISMISS = "dismiss";
    /**
     * Dialog last shown through this manager; null after dismiss or when a show command's style
     * matches none of the dialogs.
     */
    private AbsDialog currentDialog;
    /**
     * Single instances reused across commands, so fields such as the read-time dialog's reward
     * count persist between showings until reset.
     */
    private ExemptAdProgressDialog progressDialog = new ExemptAdProgressDialog();
    private ExemptReadTimeDialog readTimeDialog = new ExemptReadTimeDialog();
    private ExemptAdSimpleDialog simpleDialog = new ExemptAdSimpleDialog();
    private NoPageDialog noPageDialog = new NoPageDialog();

    /**
     * A null bundle is ignored; a missing command reads as empty, matches no branch and does
     * nothing.
     */
    public void handleCommand(Bundle bundle, Callback callback)
    {
        if (bundle == null)
            return;
        String command = bundle.getString("DIALOG_COMMAND", "");
        // Stays -1 unless show-or-update replaces a no-page dialog, in which case it becomes 1.
        int rewardCount = -1;
        // Read for every command but used only by the show branch.
        int style = bundle.getInt("DIALOG_MAIN_STYLE_KEY", -1);
        if ("dismiss".equals(command)){
            AbsDialog dialog = currentDialog;
            if (dialog != null){
                dialog.release();
            }
            currentDialog = null;
        }else if ("DIALOG_UPDATE_PROGRESS".equals(command)){
            AbsDialog dialog = currentDialog;
            if (dialog != null && dialog.isShowing()){
                if (dialog instanceof ExemptAdProgressDialog){
                    ((ExemptAdProgressDialog) dialog).updateProgress(bundle);
                }else if (dialog instanceof ExemptReadTimeDialog){
                    ((ExemptReadTimeDialog) dialog).updateProgress(bundle);
                }
            }
        }else if ("DIALOG_UPDATE_TITLE".equals(command)){
            AbsDialog dialog = currentDialog;
            // Only the progress dialog has a title to update; any other dialog ignores this
            // command.
            if (dialog instanceof ExemptAdProgressDialog && dialog.isShowing()){
                ((ExemptAdProgressDialog) currentDialog).updateTitle(bundle);
            }
        }else if ("show".equals(command)){
            AbsDialog dialog = currentDialog;
            if (dialog != null){
                dialog.release();
            }
            currentDialog = null;
            // Skip and hidden styles, or a style matching none of the three checks, leave
            // currentDialog null, so show then only closes the previous dialog.
            if (!DialogStyle.isSkipStyle(style) && !DialogStyle.isHiddenStyle(style)){
                if (DialogStyle.isProgressStyle(style)){
                    currentDialog = progressDialog;
                }else if (DialogStyle.isReadTimeStyle(style)){
                    currentDialog = readTimeDialog;
                }else if (DialogStyle.isSimpleStyle(style)){
                    currentDialog = simpleDialog;
                }
            }
            AbsDialog shown = currentDialog;
            if (shown != null){
                shown.show(bundle, callback);
            }
        }else if ("dialog_show_or_update".equals(command)){
            int remainCount = bundle.getInt("params_video_total_remain_count");
            int allowCount = bundle.getInt("param_extal_no_ad_reward_all_allow_count");
            AbsDialog dialog = currentDialog;
            if (dialog != null && dialog.isShowing()){
                if (dialog instanceof ExemptReadTimeDialog){
                    // With allowCount 3, a showing read-time dialog that has earned 2 rewards is
                    // updated in place while videos remain; at 3 rewards, or with no videos left,
                    // it is released and nothing new is shown.
                    if (remainCount > 0 && ((ExemptReadTimeDialog) dialog).getRewardCount() < allowCount){
                        currentDialog.update(bundle, callback);
                        return;
                    }
                    currentDialog.release();
                    return;
                }
            }
            // With no videos remaining nothing new is shown, and a current dialog that is not a
            // showing read-time dialog is left as it is.
            if (remainCount <= 0){
                return;
            }
            AbsDialog previous = currentDialog;
            // When the no-page dialog is replaced, the read-time dialog starts its reward count at
            // 1 instead of 0.
            if (previous != null && previous instanceof NoPageDialog){
                rewardCount = 1;
            }
            if (previous != null){
                previous.release();
            }
            // Written by NoPageDialog.onShow; the default 0 means that dialog has not been shown
            // yet.
            long lastShowTime = SPHelper.getInstance().getLong("sp_key_no_page_ad_continue_watch_video", 0L);
            Bundle noAdTimeInfo = AdUtil.getNoAdTimeInfo();
            long noAdTime = noAdTimeInfo != null ? noAdTimeInfo.getLong("param_no_ad_time_page", 0L) : 0L;
            // the no-page dialog is used only until it has been shown once
            if (lastShowTime <= 0L && noAdTime > 0L){
                currentDialog = noPageDialog;
            }else {
                ExemptReadTimeDialog readTime = readTimeDialog;
                currentDialog = readTime;
                // Set explicitly because the shared instance may still hold a count from an
                // earlier showing.
                if (rewardCount > 0){
                    readTime.setRewardCount(rewardCount);
                }else {
                    readTime.setRewardCount(0);
                }
            }
            currentDialog.show(bundle, callback);
        }
    }
}
