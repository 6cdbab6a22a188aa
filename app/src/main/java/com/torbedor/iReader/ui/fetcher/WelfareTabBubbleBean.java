package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

/**
 * The server's bubble over the welfare tab (WelfareTabBubbleFetcher): its text.
 */
public class WelfareTabBubbleBean {
    public String desc;

    public boolean isValid() {
        return !TextUtils.isEmpty(desc);
    }
}
