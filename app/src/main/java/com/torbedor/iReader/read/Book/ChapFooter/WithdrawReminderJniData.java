package com.torbedor.iReader.read.Book.ChapFooter;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/** The engine's item at a chapter's end where the cash-out reminder is drawn (ad id 1042). */
public class WithdrawReminderJniData extends JNIAdItem {
    public static final int AD_ID = 1042;

    public WithdrawReminderJniData() {
        adId = AD_ID;
    }
}
