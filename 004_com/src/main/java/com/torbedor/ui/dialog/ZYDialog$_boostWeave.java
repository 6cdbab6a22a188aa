/*
 * Hooks woven by Lancet into show() and dismiss() of android.app.Dialog and its subclasses,
 * keeping a mid-draw ad in the reading screen in step with dialogs. On show, if the current
 * activity is an ActivityBase whose top cover fragment is a BookBrowserFragment, or
 * BookBrowserFragment.mIsInReading is set, the ad is paused and closed and
 * AdShowState.dialogShowingInReading becomes true. Dismiss clears that flag. Each hook logs and
 * swallows exceptions and calls the un-woven method in finally.
 */
package com.torbedor.ui.dialog;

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

class ZYDialog$_boostWeave {
    private ZYDialog$_boostWeave() {
    }

    // Woven into Dialog.dismiss(): clears the ad-showing flag, whichever page is open.
    @Insert(mayCreateSuper = true)
    @TargetClass(
            value = "android.app.Dialog",
            scope = Scope.ALL
    )
    @TargetMethod(
            methodName = {"dismiss"}
    )
    static void DialogMidDrawAdProxy_proxyDismiss(ZYDialog dialog) {
        // Exceptions in the fragment lookup are caught and logged, so a failing check cannot stop
        // the dialog from closing.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            // Only ActivityBase exposes the cover fragment manager; for any other activity the
            // reader check is skipped.
            if (activity instanceof ActivityBase) {
                ActivityBase baseActivity = (ActivityBase)activity;
                BaseFragment topFragment = baseActivity.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // On dismiss this check only logs; the flag is reset in finally whatever the check
                // finds.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Cleared before the real dismiss runs, so the flag ends false even if the lookup
            // above threw.
            AdShowState.dialogShowingInReading = false;
            // original$dismiss is the un-woven Dialog.dismiss; without it the dialog would stay on
            // screen.
            dialog.original$dismiss();
        }
    }

    // Woven into Dialog.show(): stops the video ad and sets the ad-showing flag while the reader is open.
    @Insert(mayCreateSuper = true)
    @TargetClass(
            value = "android.app.Dialog",
            scope = Scope.ALL
    )
    @TargetMethod(
            methodName = {"show"}
    )
    static void DialogMidDrawAdProxy_proxyShow(ZYDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase baseActivity = (ActivityBase) activity;
                BaseFragment topFragment = baseActivity.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // The static reading flag lets this pass even when a fragment other than the
                // reader is on top.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad is paused, then closed, before the dialog appears, and the flag set
                    // here is cleared again by the dismiss hook.
                    RewardVideoHelper.pauseMidDrawAd();
                    RewardVideoHelper.closeMidDrawAd();
                    AdShowState.dialogShowingInReading = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs in finally, so the dialog still shows if the ad calls throw, though the flag
            // then stays unset.
            dialog.original$show();
        }
    }
}
