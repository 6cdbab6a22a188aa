/*
 * Wraps the show and dismiss calls of android.app.Dialog, as targeted by the Lancet annotations,
 * to coordinate with the reading page's mid-draw ad. On show, when the reading page is active, it
 * pauses and closes that ad and sets AdShowState.dialogShowingInReading. On dismiss it always
 * clears that flag. Both wrappers call the dialog's original method in finally, so the dialog
 * still shows or dismisses even when the checks throw.
 */
package com.torbedor.iReader.ad.window;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.zalmevel.AdShowState;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

class DialogMidDrawAdProxy {

    private DialogMidDrawAdProxy() {
    }

    /**
     * 阅读页弹窗中插广告
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onDialogShow(ActiveIncentiveDialog dialog) {
        // Any exception in the checks is only logged, and finally always runs callOriginalShow, so
        // the dialog still appears.
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity curActivity = APP.getCurrActivity();
            if (curActivity instanceof ActivityBase) {
                BaseFragment top = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + top+ ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // The reading page counts as active by top fragment or by the global flag. The
                // mid-draw ad is cancelled and closed, and AdShowState.dialogShowingInReading stays
                // true while the dialog is up.
                if(((top instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading)){
                    //当前在阅读页
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    RewardVideoHelper.pauseMidDrawAd();
                    RewardVideoHelper.closeMidDrawAd();
                    AdShowState.dialogShowingInReading = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.callOriginalShow();
        }
    }


    /**
     * 阅读页弹窗中插广告
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(ActiveIncentiveDialog dialog) {
        // The reading-page branch here only logs. The state change happens in finally.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity curActivity = APP.getCurrActivity();
            if (curActivity instanceof ActivityBase) {
                BaseFragment top = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + top+ ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if(((top instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading)){
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The flag is cleared on every dismiss, whether or not the reading page is active, and
            // before the original dismiss runs.
            AdShowState.dialogShowingInReading = false;
            dialog.callOriginalDismiss();
        }
    }
}
