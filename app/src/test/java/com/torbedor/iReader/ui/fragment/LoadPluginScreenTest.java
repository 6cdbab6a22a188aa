/*
 * Follows a read-recall push whose config has link 9 and book id 10003. The push click activity
 * must start LoadPluginActivity with the book-detail plugin id and that book id. The load screen
 * then shows its error view with the no-plugin text. Retry hides the error until the main looper
 * runs again, and then the error is back. A LoadPluginActivity opened with no plugin finishes
 * during setup. pushConfig is static shared state, so forgetPush resets it to null after the test.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.read.ui.manager.ReadRecallNotificationManager;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plugin page (the push's book detail) opens the plugin load screen, which finds no plugin to install. */
@RunWith(RobolectricTestRunner.class)
public class LoadPluginScreenTest {

    @After
    public void forgetPush() {
        ReadRecallNotificationManager.pushConfig = null;
    }

    @Test
    public void thePushsBookDetailLoadsItsPluginAndTellsThereIsNone() {
        ReadRecallPushConfig config = new ReadRecallPushConfig();
        config.setLink(9);
        config.setBookId("10003");
        // The intent built below carries no extras, so the click activity has to take the link and
        // book id from this static config.
        ReadRecallNotificationManager.pushConfig = config;
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ReadRecallPushClickActivity.class, new Intent(app, ReadRecallPushClickActivity.class)).setup();
        // The started intent is read from the application's shadow, where it is recorded without
        // the target activity running.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadPluginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pluginwebdiff_djbookdetail", next.getStringExtra("pluginId"));
        assertEquals("10003", next.getStringExtra("bookid"));

        LoadPluginActivity screen = Robolectric.buildActivity(LoadPluginActivity.class, next).setup().get();
        // Idling lets the posted load attempt finish, so the error view is in its final state
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        View error = screen.findViewById(R.id.load_plugin_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("暂无可用的插件", ((TextView) screen.findViewById(R.id.load_plugin_error_text)).getText().toString());
        screen.findViewById(R.id.load_plugin_retry).performClick();
        // The error is hidden at once on retry, but the new attempt's result arrives only through
        // the main looper, which the next idle runs.
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, error.getVisibility());

        // an opener that names no plugin: nothing to load, the screen closes
        LoadPluginActivity empty = Robolectric.buildActivity(LoadPluginActivity.class,
                new Intent(app, LoadPluginActivity.class)).setup().get();
        // isFinishing is already true right after setup, so the screen called finish while it was
        // being created.
        assertTrue(empty.isFinishing());
    }
}
