package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.plugin.MineRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {

    /** A passage the reader shares shows as a card, and sharing hands a picture of the card, as content they may read, to the apps that share pictures. */
    @Test
    public void passageIsSharedAsCardPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", "1001");
        bundle.putString("bookName", "云上书院");
        bundle.putString("bookAuthor", "山人");
        bundle.putString("chapId", "3");
        bundle.putString("chapName", "第三章 远行");
        bundle.putString("txt", "山高水长\n\n路远");
        bundle.putLong("time", 0L);
        bundle.putString("qrcode", "http://127.0.0.1/share/1001?chapter=3&launchType=qr");

        Dialog dialog = MineRely.shareImage(activity, "book_txt", bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("云上书院", ((TextView) dialog.findViewById(R.id.book_name_tv)).getText().toString());
        assertEquals("山人", ((TextView) dialog.findViewById(R.id.book_author_tv)).getText().toString());
        assertEquals("第三章 远行", ((TextView) dialog.findViewById(R.id.chapter_name)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.content_view)).getText().toString().matches("\\s*山高水长\n\\s*路远"));
        assertTrue(((TextView) dialog.findViewById(R.id.id_replenish_date)).getText().toString().startsWith("- 摘录于"));
        assertNotNull(((ImageView) dialog.findViewById(R.id.id_iv_qr_code)).getDrawable());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(picture), null, bounds);
        assertTrue(bounds.outWidth > 0);
    }
}
