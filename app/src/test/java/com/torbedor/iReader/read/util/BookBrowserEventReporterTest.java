package com.torbedor.iReader.read.util;

import static org.junit.Assert.assertEquals;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.listener.SAEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookBrowserEventReporterTest {

    /** The reader's page-area events go to analytics at most 20 times a day, also across restarts. */
    @Test
    public void pageEventsAreCappedPerDay() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override
            public void trackEvent(JSONObject event) {
                if ("click_Page".equals(event.optString("event"))) {
                    sent.add(event);
                }
            }

            @Override
            public void login() {
            }

            @Override
            public void logout() {
            }

            @Override
            public void identify() {
            }

            @Override
            public void resetAnonymousId() {
            }
        });
        BookBrowserEventReporter reporter = BookBrowserEventReporter.getInstance();
        reporter.init("书架");
        int area = BookBrowserEventReporter.computePosition(10, 10);
        for (int i = 0; i < 25; i++) {
            reporter.reportPageEvent(BookBrowserEventReporter.PORTRAIT, BookBrowserEventReporter.WAKE_MENU, area);
        }
        assertEquals(20, sent.size());
        JSONObject p = sent.get(0).getJSONObject("properties");
        assertEquals(BookBrowserEventReporter.WAKE_MENU, p.getString("action"));
        assertEquals(1, p.getInt("position1"));

        // a restarted app (the count in memory lost) keeps to the day's count
        Field count = BookBrowserEventReporter.class.getDeclaredField("reportCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        reporter.init("书架");
        reporter.reportPageEvent(BookBrowserEventReporter.PORTRAIT, BookBrowserEventReporter.SWIPE_LEFT, area);
        assertEquals(20, sent.size());
    }
}
