package com.torbedor.iReader.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

/**
 * The book of an ad campaign (tf): the app opened by a djireadertf:// link opens the book it
 * names. Where the device has no account yet, the link is opened again once the registration is
 * done (needSchemeOpenBookAgain). Also keeps what the launch reports tell about the campaign.
 */
public class OpenTFBookHelper {
    private static final String SCHEME_TF = "djireadertf";
    private static final OpenTFBookHelper INSTANCE = new OpenTFBookHelper();

    /** When the app last came back from the background, in ms; 0 before it did. */
    public static long hotLaunchTime;
    /** The reading A/B group the campaign's book is read in, "" for none. */
    public static String TXT_AB = "";
    /** Whether the install was attributed to a real-time-bidding (RTA) campaign. */
    public static boolean fromRTA;
    /** Whether the campaign link waits for the account before it is opened again. */
    public static boolean needSchemeOpenBookAgain;

    private Uri mSchemeUri;

    public static OpenTFBookHelper getInstance() {
        return INSTANCE;
    }

    /** Notes the campaign link an activity was started with. */
    void onLaunch(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !SCHEME_TF.equals(data.getScheme())) {
            return;
        }
        mSchemeUri = data;
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            needSchemeOpenBookAgain = true;
        }
    }

    /** Opens the campaign link again in the app. */
    public void openTFBookByBookId() {
        if (mSchemeUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, mSchemeUri);
        intent.setPackage(APP.getPackageName());
        APP.startActivity(intent);
    }
}
