/*
 * Reports touch and key actions on the reading page to the analytics tracker as click_Page events,
 * at most 20 per calendar day. init must run first: it stores the source page name and the real
 * screen size in static fields, and it restores or resets the daily count from preferences. After
 * that, computePosition turns touch coordinates into a grid cell. reportPageEvent or
 * reportPageEventWithPosition then builds the JSON payload, sends it and saves the raised count.
 * The singleton holds no state of its own, so all mutable state is static and shared.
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

    public static final String LOG_TAG = "BookBrowserEventUtil";
    public static final String  LANDSCAPE="横屏";
    public static final String  PORTRAIT="竖屏";
    /**
     * Volatile so that the double-checked null test in getInstance sees a fully built object from
     * other threads.
     */
    private static volatile BookBrowserEventReporter instance;

    private BookBrowserEventReporter() {
        // 私有构造函数，防止外部直接实例化
    }
    //上报行为区域 区域子行为内容
    public static final String VOLUME_KEY_LEFT_PAGE = "音量键向左翻页";

    public static final String VOLUME_KEY_RIGHT_PAGE = "音量键向右翻页";

    public static final String SWIPE_DOWN = "下滑";

    public static final String SWIPE_LEFT = "左滑";

    public static final String SWIPE_UP = "上滑";

    public static final String SWIPE_RIGHT = "右滑";

    public static final String WAKE_MENU = "唤醒菜单";

    public static final String CANCEL_PAGE_TURN = "取消翻页";


    // 双重检查锁机制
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
     * Reports sent today. It is loaded by init and raised after each send that does not throw.
     */
    private static int reportCount;

    /**
     * Real screen size, set by init; computePosition needs both values to be non-zero.
     */
    private static int screenWidth;

    private static int screenHeight;


    private static String fromPage;

    public static final int MAX_REPORTS_PER_DAY = 20; // 每天最大上报次数

    // 将屏幕坐标换算为区域编号：纵向20行、横向10列
    public static int computePosition(int x, int y) {
        // Columns run 1 to 10 from the left and rows 0 to 19 from the top, so points on screen map
        // to 1 to 200. For example, on a 1080x2400 screen the point (540,1200) gives column
        // 5400/1080+1 = 6 and row 24000/2400 = 10, so position 106.
        int column = x * 10 / screenWidth + 1;
        int row = y * 20 / screenHeight;
        return row * 10 + column;
    }

    public static final boolean DEBUG_MODE = false;



    public void reportPageEventWithPosition(String screenType, String action, int position1, int position2) {
        try {
            // Once 20 reports are counted the call does nothing; the count goes back to zero only
            // in init.
            if (reportCount >= MAX_REPORTS_PER_DAY) {
                //每日超过20次不再上报
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", "阅读页");
            jsonObject.put("block", "页面");
            jsonObject.put("action", action);
            jsonObject.put("position1", position1);
            // A value of -1 means there is no second position, so the key is left out of the
            // payload.
            if (position2 != -1) {
                jsonObject.put("position2", position2);
            }
            jsonObject.put("content", "页面区域操作");
            jsonObject.put("screen_type", screenType);
            MineRely.sensorsTrack("click_Page", jsonObject);
            // Counted only after sensorsTrack returns. An exception jumps to the catch and leaves
            // both the count and the stored value unchanged.
            reportCount += 1;
            SPHelper.getInstance().setInt("BookBrowserEventReportCount", reportCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportPageEvent(String screenType, String action, int position1) {
        reportPageEventWithPosition(screenType, action, position1, -1);
    }

    public void init(String pageName) {
        fromPage = pageName;
        screenWidth = DeviceInfor.getRealScreenWidth(APP.getAppContext());
        screenHeight = DeviceInfor.getRealScreenHeight(APP.getAppContext());
        long lastReportTime = SPHelper.getInstance().getLong("BookBrowserEventReportTime", 0);
        int reportCalended = SPHelper.getInstance().getInt("BookBrowserEventReportCount", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Midnight of the current day. A recorded time before it means the stored count belongs to
        // an earlier day and must be reset.
        long todayStart = calendar.getTimeInMillis();
        //当日首次上报
        if (todayStart > lastReportTime) {
            SPHelper.getInstance().setInt("BookBrowserEventReportCount", 0);
            reportCount = 0;
            LOG.D(LOG_TAG + "  init", ":  今天未上报过  可以上报  ");
        } else if (reportCalended < MAX_REPORTS_PER_DAY) {
            reportCount = reportCalended;
            LOG.D(LOG_TAG + "  init", ":  今天上报过，但未到20次  当前已上报次数：" + reportCount);
        } else {
            reportCount = reportCalended;
            LOG.D(LOG_TAG + "  init", ":  今天已上报20次，不再上报");
        }
        // Stores the time of this init, not of a report; the next init compares against it to
        // decide whether the day has changed.
        SPHelper.getInstance().setLong("BookBrowserEventReportTime", System.currentTimeMillis());
    }
}
