package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.ui.manager.NoAdChapterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The reader's ad slots: what it asks the ad module (its stand-in, which has no ad) while a shelf book is read. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdsTest {

    /** The stand-in as it is, with each ask written down: "slot KEY" or "command:ad_key". */
    private final List<String> asks = new ArrayList<>();

    private Map<Class<?>, Object> proxies;

    @After
    public void close() {
        proxies.remove(AdProxy.class);
        DBAdapter.getInstance().close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void turningPagesAsksTheAdModuleAndReadsOnWithNoAdSkipsNoAdChaptersAndCountsAdFreeTime() throws Exception {
        Field field = ProxyFactory.class.getDeclaredField("sProxies");
        field.setAccessible(true);
        proxies = (Map<Class<?>, Object>) field.get(null);
        proxies.put(AdProxy.class, new AdProxy() {
            @Override
            public IAdView getAdView(Context context, Handler handler, String adKey) {
                asks.add("slot " + adKey);
                return super.getAdView(context, handler, adKey);
            }

            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                asks.add(bundle.getString(AdUtil.TRANSACT_COMMAND) + ":" + bundle.getString("ad_key", bundle.containsKey("tick_time") ? "tick" : ""));
                return super.transact(bundle, callback);
            }
        });

        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        for (String slot : new String[]{"PAGE_OPEN", "CUSTOM_READ_PAGE", "CHAPTER_END_BANNER", "CHAPTER_END_REWARD", "CVR_TAST_READ"}) {
            assertTrue(slot, asks.contains("slot " + slot));
        }

        asks.clear();
        ReadingScreenTest.menu(page, "Next"); // into the next chapter: the bottom banner and the page ads are asked again
        assertEquals(1, page.layoutCore.getChapIndexCur());
        assertTrue(asks.toString(), asks.contains("is_show_ad_new_book_protect:READEND"));
        assertTrue(asks.toString(), asks.contains("set_no_load_ad_reason:READEND"));
        assertTrue(asks.toString(), asks.contains("is_show_ad:PAGES"));
        assertTrue(page.layoutCore.getChapterNameCur().startsWith("\u7b2c2\u7ae0")); // the text reads on, no ad page in between
        assertFalse(reader.get().isFinishing());

        // A chapter the server marked free of ads: the bottom banner is not asked for there.
        NoAdChapterManager.getInstance().markChapterNoAd(0, page.book.getBookItem().mBookID, 3);
        asks.clear();
        ReadingScreenTest.menu(page, "Next");
        assertEquals(2, page.layoutCore.getChapIndexCur());
        assertTrue(asks.toString(), asks.contains("set_no_load_ad_reason:READEND"));
        assertFalse(asks.toString(), asks.contains("is_show_ad_new_book_protect:READEND"));

        // The module grants ad-free time and says so; while the reader reads, it counts down and the reader hands each tick on.
        AdUtil.updateNoAdTime(false, 3000, 3000);
        asks.clear();
        PluginRely.sendLocalBroadcast(new Intent("action_exempt_ad_time_change"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(asks.toString(), asks.contains("update_no_ad_time:tick") || asks.contains("update_no_ad_time_new:tick"));
        assertTrue(AdUtil.isInNoAdTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(AdUtil.isInNoAdTime());
        reader.pause().stop().destroy();
    }
}
