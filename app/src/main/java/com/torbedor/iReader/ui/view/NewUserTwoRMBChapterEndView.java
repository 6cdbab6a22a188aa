package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.dj.qinxian.R;

/**
 * The new reader's cash reward at a chapter's end (ad slot 1040), shown at most once a day; the
 * reader marks it showing while its page is on screen.
 */
public class NewUserTwoRMBChapterEndView extends NewUserTwoRMBView {

    private boolean showing;

    public NewUserTwoRMBChapterEndView(Context context) {
        super(context, R.layout.new_user_two_rmb_chapter_end_view, R.string.new_user_rmb_chapter_end_text);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setIsShowing(boolean showing) {
        this.showing = showing;
    }
}
