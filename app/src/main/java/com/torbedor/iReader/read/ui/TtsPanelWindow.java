package com.torbedor.iReader.read.ui;

/**
 * The read-aloud panel over the reading page: it follows the page's background (theme tag) and
 * the follow state of the book's author, and is dismissed with the page.
 */
public class TtsPanelWindow {

    private String mTheme;
    private String mUserName;
    private boolean mFollowed;
    private boolean mShowing = true;

    public void updateTheme(String themeTag) {
        mTheme = themeTag;
    }

    public void updateFollowState(String userName, boolean followed) {
        mUserName = userName;
        mFollowed = followed;
    }

    public void dismissPanel() {
        mShowing = false;
    }
}
