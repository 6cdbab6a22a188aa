package com.vellelor.iReader.ui.activity;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks for the privacy consent from inside the app (a feature that needs it): the app's privacy
 * dialog; agreeing (11) records the agreement and runs onAgree once the network warning is allowed
 * (WelcomeActivity.askNetWarn; its exit starts nothing), refusing (12) runs onRefuse.
 */
public class PrivacyDialogUtil {

    public static final PrivacyDialogUtil INSTANCE = new PrivacyDialogUtil();

    public void showPrivacyDialog(Activity activity, final Function0<Unit> onAgree, final Function0<Unit> onRefuse) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PrivacyDialogHelper.buildPrivacyDialog(activity, false, (eventId, data) -> {
            if (eventId == 11) {
                // as at the launcher: the agreement kept, onAgree (what it allows) run at the network warning's 允许
                PrivacyDialogHelper.markAgreedSilently();
                WelcomeActivity.askNetWarn(activity, () -> {
                    if (onAgree != null) {
                        onAgree.invoke();
                    }
                }, () -> { });
            } else if (eventId == 12) {
                if (onRefuse != null) {
                    onRefuse.invoke();
                }
            }
        });
    }
}
