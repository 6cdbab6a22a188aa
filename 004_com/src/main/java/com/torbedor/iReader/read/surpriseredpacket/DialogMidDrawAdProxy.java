/*
 * Lancet @Insert hooks around Dialog.show and Dialog.dismiss, with the receiver typed as
 * SurpriseRedPacketDialog. Before a dialog shows while reading is under way, the mid-draw ad is
 * paused and closed and AdShowState.dialogShowingInReading is set; reading here means either
 * BookBrowserFragment is the top cover fragment or BookBrowserFragment.mIsInReading is true. On
 * dismiss that flag is cleared. Both hooks call the original method in finally, so an exception in
 * the lookup or ad calls is only logged and does not stop the dialog from showing or closing.
 */
package com.torbedor.iReader.read.surpriseredpacket;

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

    private DialogMidDrawAdProxy() {}

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void hookDialogDismiss(SurpriseRedPacketDialog act) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            // Only an ActivityBase offers the cover fragment stack; any other activity skips the
            // checks, though the finally block still runs.
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment baseFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // In the dismiss hook both branches only log; the ad is not resumed here.
                if (baseFragment instanceof BookBrowserFragment) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                } else if (BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Cleared in finally on every hooked dismiss, whether or not show set it, and before
            // the real dismiss runs.
            AdShowState.dialogShowingInReading = false;
            act.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void hookDialogShow(SurpriseRedPacketDialog act) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment baseFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Either the reader is the top cover fragment, or the global reading flag is set
                // while another fragment is on top; both cases pause and then close the ad.
                if (baseFragment instanceof BookBrowserFragment) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    RewardVideoHelper.pauseMidDrawAd();
                    RewardVideoHelper.closeMidDrawAd();
                    // Stays true until a hooked dismiss clears it.
                    AdShowState.dialogShowingInReading = true;
                } else if (BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    RewardVideoHelper.pauseMidDrawAd();
                    RewardVideoHelper.closeMidDrawAd();
                    AdShowState.dialogShowingInReading = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The real show runs last, after the ad has been closed, even if the lookup threw.
            act.original$show();
        }
    }
}
