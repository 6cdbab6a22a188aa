/*
 * Sends reading-page click events to the analytics tracker through MineRely.sensorsTrack, capped
 * at MAX_DAILY_REPORTS per day. init must run first: it records the source page, reads the real
 * screen size that getPositionCode divides by, and restores the stored count. It resets that count
 * to 0 when the stored time is before today's local midnight. sendClickEvent builds the JSON
 * payload, sends it, then increments and persists the count, returning early once the cap is
 * reached. All state is static, so every caller shares it through the singleton.
 */
package com.torbedor.iReader.read.util;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

import java.util.Calendar;

import org.json.JSONObject;

public class BookBrowserEventReporter {
    public static final boolean ENABLED = false;

    public static final String TAG = "BookBrowserEventUtil";

    public static final String ACTION_SLIDE_DOWN = "下滑";
    public static final String SCREEN_PORTRAIT = "竖屏";
    public static final String ACTION_VOLUME_KEY_LEFT = "音量键向左翻页";
    public static final String SCREEN_LANDSCAPE = "横屏";
    public static final String ACTION_VOLUME_KEY_RIGHT = "音量键向右翻页";
    public static final String ACTION_CANCEL_TURN = "取消翻页";
    public static final String ACTION_SLIDE_UP = "上滑";
    public static final String ACTION_SLIDE_LEFT = "左滑";
    public static final String ACTION_WAKE_MENU = "唤醒菜单";
    public static final String ACTION_SLIDE_RIGHT = "右滑";

    public static final int MAX_DAILY_REPORTS = 20;

    private static int screenWidth;
    private static int screenHeight;

    private static volatile BookBrowserEventReporter instance = null;

    private static int reportCountToday = 0;

    private static String fromPage;

    private BookBrowserEventReporter() {

    }

    /**
     * Splits the width into 10 columns numbered 1 to 10 and the height into 20 rows numbered 0 to
     * 19, giving row * 10 + column. On 1080x1920, the point (540, 960) gives column 6 and row 10,
     * so code 106. Before init the sizes are 0 and the integer division throws
     * ArithmeticException.
     */
    public static int getPositionCode(int x, int y) {
        int position1 = x * 10 / screenWidth + 1;
        int position2 = y * 20 / screenHeight;
        return 10 * position2 + position1;
    }

    public static BookBrowserEventReporter getInstance() {
        if (instance == null) {
            synchronized (BookBrowserEventReporter.class) {
                if (instance == null) {
                    instance = new BookBrowserEventReporter();
                }
            }
        }
        return instance;

    }

    /**
     * Passes -1 so the payload carries no position2.
     */
    public void reportClick(String screenType, String action, int position1) {
        sendClickEvent(screenType, action, position1, -1);
    }

    /**
     *
     * @param fromPage 由什么页面跳转到阅读页
     */
    public void init(String fromPage) {
        this.fromPage = fromPage;
        screenWidth = DeviceInfor.getRealScreenWidth(APP.getAppContext());
        screenHeight = DeviceInfor.getRealScreenHeight(APP.getAppContext());

        long lastReportTime = SPHelper.getInstance().getLong("BookBrowserEventReportTime", 0L);
        int reportCount = SPHelper.getInstance().getInt("BookBrowserEventReportCount", 0);

        Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        long todayStartTime = cal.getTimeInMillis();
        // The stored time marks the last init rather than the last send, since init overwrites it
        // below; when it is before midnight the day's count starts over.
        if (todayStartTime > lastReportTime) {
            SPHelper.getInstance().setInt("BookBrowserEventReportCount", 0);
            reportCountToday = 0;
            LOG.D(TAG + "  init", ":  今天未上报过  可以上报  ");
        } else if (reportCount < MAX_DAILY_REPORTS) {
            reportCountToday = reportCount;
            LOG.D(TAG + "  init", ":  今天上报过，但未到20次  当前已上报次数：" + reportCountToday);
        } else {
            reportCountToday = reportCount;
            LOG.D(TAG + "  init", ":  今天已上报20次，不再上报");
        }

        SPHelper.getInstance().setLong("BookBrowserEventReportTime", System.currentTimeMillis());
    }

    /**
     *
     * @param screenType 横屏或竖屏
     * @param action 操作
     * @param position1 第一部分位置
     * @param position2 第二部分位置，-1 表示不上报
     */
    public void sendClickEvent(String screenType, String action, int position1, int position2) {
        if (reportCountToday >= MAX_DAILY_REPORTS) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("from_page", fromPage);
            data.put("page", "阅读页");
            data.put("block", "页面");
            data.put("action", action);
            data.put("position1", position1);
            if (position2 != -1) {
                data.put("position2", position2);
            }
            data.put("content", "页面区域操作");
            data.put("screen_type", screenType);

            MineRely.sensorsTrack("click_Page", data);
            // The count rises only after the send returns normally; any exception from building
            // the JSON or tracking leaves it unchanged.
            reportCountToday++;
            SPHelper.getInstance().setInt("BookBrowserEventReportCount", reportCountToday);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
