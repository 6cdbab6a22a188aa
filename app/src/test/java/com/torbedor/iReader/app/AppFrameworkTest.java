/*
 * Covers app-wide helpers: the backend base URL with a request through HttpChannel, the common
 * query parameters that URL adds, the chapter path names in PATH, and the foreground and
 * background tracking kept in APP and ApplicationLifeManager. The request test collects the
 * channel's events on a blocking queue and waits on it, since the answer may come on another
 * thread.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppFrameworkTest {

    @Test
    public void backendSettingReachesStandIn() throws Exception {
        // The backend is started before the URL is built, and the URL must begin with the
        // ireader.backend system property.
        BackendServer.start();
        String url = URL.appendURLParam(URL.URL_INIT_CONFIG);
        assertTrue(url.startsWith(System.getProperty("ireader.backend")));
        BlockingQueue<Object[]> events = new ArrayBlockingQueue<>(4);
        HttpChannel channel = new HttpChannel();
        // The listener may run off the test thread, so each event is put on a queue that poll
        // waits on for up to 10 s.
        channel.setOnHttpEventListener((ch, event, obj) -> events.add(new Object[]{event, obj}));
        channel.getUrlString(url);
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        // The first event must be the finish-with-string event, and its payload must be a JSON
        // reply whose code is 0.
        assertEquals(AbsHttpChannel.EVENT_ON_FINISH_STRING, event[0]);
        assertEquals(0, new JSONObject((String) event[1]).getInt("code"));
    }

    @Test
    public void commonParamsJoinOnceAndKeepTheCallersOwn() {
        // With the default flags, the common parameters are added, such as p2 set to the customer
        // id, along with a sign.
        Uri plain = Uri.parse(URL.appendURLParam("http://h/p"));
        assertEquals(Device.CUSTOMER_ID, plain.getQueryParameter("p2"));
        assertNotNull(plain.getQueryParameter("sign"));
        // With both flags false, a usr the caller already gave is not added a second time and the
        // caller's own sign is kept.
        Uri own = Uri.parse(URL.appendURLParam("http://h/p?usr=me&sign=s", false, false));
        assertEquals(1, own.getQueryParameters("usr").size());
        assertEquals("s", own.getQueryParameter("sign"));
        // replaceUrlParam rewrites an existing value in place, keeping the parameters' order, and
        // appends the key at the end when it is absent.
        assertEquals("http://h/p?a=1&save_assets=1&b=2", URL.replaceUrlParam("http://h/p?a=1&save_assets=0&b=2", "save_assets", "1"));
        assertEquals("http://h/p?a=1&save_assets=0", URL.replaceUrlParam("http://h/p?a=1", "save_assets", "0"));
    }

    @Test
    public void chapterPathNamesGiveBackTheirIds() {
        // A path built from book 12 and chapter 7 must parse back to both ids, while a plain file
        // name in the book directory gives -1 for the chapter.
        String path = PATH.getChapPathName(12, 7);
        assertTrue(PATH.isChapPathName(path));
        assertEquals(12, PATH.getBookIDByChapPathName(path));
        assertEquals(7, PATH.getChapIDByChapPathName(path));
        assertEquals(-1, PATH.getChapIDByChapPathName(PATH.getBookDir() + "a.txt"));
    }

    @Test
    public void activityTrackingFollowsForegroundAndBackground() {
        List<String> calls = new ArrayList<>();
        OnApplicationLifeCallback callback = new OnApplicationLifeCallback() {
            @Override
            public void onApplicationForground() {
                calls.add("fore");
            }

            @Override
            public void onApplicationBackgroud() {
                calls.add("back");
            }
        };
        ApplicationLifeManager.getInstance().addOnApplicationLifeCallback(callback);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), APP.getCurrActivity());
        assertTrue(APP.sIsFontground);
        // recreate replaces the activity without the app leaving the front, so only the one
        // foreground call has been heard.
        controller.recreate();
        assertEquals(List.of("fore"), calls);
        controller.pause().stop();
        assertFalse(APP.sIsFontground);
        // Going to the background stamps backgroundTime, so after stop it is above 0.
        assertTrue(APP.backgroundTime > 0);
        controller.destroy();
        // Once the only activity is destroyed there is no current activity, and the callback has
        // heard exactly one foreground and then one background call.
        assertEquals(null, APP.getCurrActivity());
        assertEquals(List.of("fore", "back"), calls);
        // The callback is removed so that the singleton does not call it during later tests.
        ApplicationLifeManager.getInstance().removeOnApplicationLifeCallback(callback);
    }
}
