package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudLimitTest {

    @After
    public void close() {
        TtsPlayerHelper.release();
        DBAdapter.getInstance().close();
    }

    /**
     * A user without VIP reads aloud in the reader until the free minutes run out: speech stops, the unlock dialog
     * shows, its VIP button with the offer's label from the server.
     */
    @Test
    public void freeMinutesUsedUpStopReadingAloudAndShowTheUnlockDialog() throws Exception {
        AppVipHelper.getVipTimeManager().reset();
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderReadAloudTest.listen(
                new File(Environment.getExternalStorageDirectory(), "listen/river.txt"));
        assertFalse(AppVipHelper.getInstance().isVip());
        int spoken = ReaderReadAloudTest.spoken().size();

        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        until(() -> !TtsPlayerHelper.isActive());
        assertTrue(AppVipHelper.getInstance().isVoiceDisabled(false));
        assertTrue(ReaderReadAloudTest.spoken().size() <= spoken + 1);
        Dialog unlock = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && ReadingScreenTest.findText(shown.getWindow().getDecorView(), "\u5f00\u4f1a\u5458") != null) {
                unlock = shown;
            }
        }
        assertNotNull(unlock);
        TextView tag = unlock.findViewById(R.id.Id_dialog_btn_left_tip);
        until(() -> tag.getVisibility() == View.VISIBLE);
        assertFalse(tag.getText().toString().isEmpty());
        reader.pause().stop().destroy();
    }
}
