/*
 * Hooks inserted into android.app.Dialog's show and dismiss, and with Scope.ALL into its
 * subclasses, that coordinate the reader's mid-draw ad with dialogs. When a dialog is shown, the
 * hook checks whether the current activity is an ActivityBase whose top cover fragment is a
 * BookBrowserFragment, or whether the static reading flag is set. If so, it pauses and closes the
 * mid-draw ad and sets AdShowState.dialogShowingInReading to true. Dismiss clears that flag on
 * every call. Both hooks log and swallow exceptions from the lookup, and in finally they always
 * pass control on to the dialog's own show or dismiss call.
 */
package com.torbedor.iReader.idea;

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

    /**
     * Private constructor, since the class only holds static hook methods.
     */
    private DialogMidDrawAdProxy() {
    }

    /**
     * The reading-page check in this hook only logs, so apart from logging its effects are all in
     * the finally block.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void hookDialogDismiss(IdeaDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Cleared on every dismiss, even when the dialog was not opened on the reading page or
            // the lookup threw, and this happens before the dialog's own dismiss runs.
            AdShowState.dialogShowingInReading = false;
            dialog.superDismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void hookDialogShow(IdeaDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad is paused before it is closed. The flag is set only after both calls
                    // return, so if either throws, the flag is left as it was.
                    RewardVideoHelper.pauseMidDrawAd();
                    RewardVideoHelper.closeMidDrawAd();
                    AdShowState.dialogShowingInReading = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Inside finally so the dialog is still shown if fetching the activity or top fragment
            // throws.
            dialog.showDialog2();
        }
    }

}
