package com.dj.qinxian.tts;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;

/** Opens the read-aloud page over the screen in front (the reading screen hears its answer, 12293). */
public class TtsPageLauncher {

    public static final int REQUEST_CODE = 12293;

    /** fromUser: opened by the reader's tap; bookId: the book read aloud. */
    public static void open(boolean fromUser, String bookId) {
        Activity activity = APP.getCurrActivity();
        if (!(activity instanceof ActivityBase) || TTSPlayerFragment.instance != null) {
            return;
        }
        TTSPlayerFragment page = new TTSPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromUser", fromUser);
        arguments.putString("bookId", bookId);
        page.setArguments(arguments);
        ((ActivityBase) activity).getCoverFragmentManager().startFragmentForResult(page, REQUEST_CODE);
    }
}
