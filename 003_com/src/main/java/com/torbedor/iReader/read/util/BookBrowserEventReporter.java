/*
 * Sends reading-page tap and swipe events as "click_Page" through MineRely.sensorsTrack, at most
 * MAX_DAILY_REPORTS per day. Call init before anything else: it saves the screen size that
 * calcReportPosition needs and the fromPage sent with every event, and it loads or resets the
 * daily counter kept in SPHelper. reportPageClick then checks the counter, sends the JSON event
 * and writes the new count back. The counter and page are static, so all callers of getInstance
 * share them.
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

    public static  final String ACTION_WAKE_MENU = "唤醒菜单";
    public static  final String ACTION_SLIDE_RIGHT = "右滑";
    public static  final String ACTION_SLIDE_UP = "上滑";
    public static  final String ACTION_SLIDE_DOWN = "下滑";
    public static  final String ACTION_SLIDE_LEFT = "左滑";
    public static  final String ACTION_VOLUME_PREV_PAGE = "音量键向左翻页";
    public static  final String ACTION_VOLUME_NEXT_PAGE = "音量键向右翻页";
    public static  final String ACTION_CANCEL_PAGE_TURN = "取消翻页";

    public  static  final String ORIENTATION_PORTRAIT = "竖屏";

    private static int screenWidth;
    private static int screenHeight;

    private static String fromPage;

    /**
     * Number of reports sent today. init loads it, and each reportPageClick that finishes without
     * an exception raises it.
     */
    private static int reportCount;

    public static final String LOG_TAG = "BookBrowserEventUtil";
    public static final boolean DEBUG_ENABLED = false;


    public static final int MAX_DAILY_REPORTS = 20;
    public static final String ORIENTATION_LANDSCAPE = "横屏";

    private BookBrowserEventReporter(){

    }

    private   static volatile BookBrowserEventReporter instance;

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * object, and the second check inside the lock stops two threads from each creating one.
     */
    public static BookBrowserEventReporter getInstance(){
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
     * Maps a touch point to a cell in a grid of 10 columns by 20 rows, numbered from 1 and row by
     * row. On a 1080x2160 screen, the point (540, 1080) gives column 5400/1080 = 5 and row
     * 21600/2160 = 10, so the result is 10*10+5+1 = 106. init must run first, because the screen
     * sizes are zero before it and the division would throw.
     */
    public static int calcReportPosition( int x,int y) {
        int  x11 = x * 10 / screenWidth;
        int  y20 = y * 20 / screenHeight;
        return  y20*10+x11+1;
    }


    public void init(String fromPage ){
       this.fromPage = fromPage;
        screenWidth = DeviceInfor.getRealScreenWidth(APP.getAppContext());
        screenHeight =  DeviceInfor.getRealScreenHeight(APP.getAppContext());;
         long dateTime =   SPHelper.getInstance().getLong("BookBrowserEventReportTime",0);
         int count = SPHelper.getInstance().getInt("BookBrowserEventReportCount",0);
         Calendar todayCalendar = Calendar.getInstance();
         todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
         todayCalendar.set(Calendar.MINUTE, 0);
         todayCalendar.set(Calendar.SECOND, 0);
         long todayTimeStamp = todayCalendar.getTimeInMillis();
         // A stored time earlier than today's midnight means nothing has been counted today, so
         // the count starts again at 0. Otherwise the stored count is kept, and once it reaches 20
         // reportPageClick sends nothing.
         if (todayTimeStamp > dateTime) {

            SPHelper.getInstance().setInt("BookBrowserEventReportCount", 0);
             reportCount =0;
            LOG.D(LOG_TAG + "  init",  ":  今天未上报过  可以上报  ");
        } else if (count < MAX_DAILY_REPORTS) {
             reportCount = count;
            LOG.D(LOG_TAG + "  init",  ":  今天上报过，但未到20次  当前已上报次数："+ reportCount);
        }else {
             reportCount = count;
            LOG.D(LOG_TAG + "  init",  ":  今天已上报20次，不再上报");
        }
        // The time is stamped on every init, even when no report follows, so the next init
        // compares today's midnight against it.
        SPHelper.getInstance().setLong("BookBrowserEventReportTime",System.currentTimeMillis());
    }


    public void reportPageClick( String orientation,String clickType,int position1,int position2) {

         if (reportCount >= MAX_DAILY_REPORTS) {
             return;
         }

        try {
            JSONObject jObj = new JSONObject();
            jObj.put("from_page", fromPage);
            jObj.put("page",  "阅读页");
            jObj.put("block", "页面");
            jObj.put("action", clickType);
            jObj.put("position1",position1);

            // -1 means there is no second position, so the key is left out; reportPageClickDefault
            // always passes -1.
            if (position2 != -1) jObj.put("position2",position2);
            jObj.put("content","页面区域操作");
            jObj.put("screen_type", orientation);
            MineRely.sensorsTrack("click_Page",jObj);

            // The count is raised and saved only after the track call returns. An exception while
            // building or sending skips both steps, so that event does not count toward the daily
            // limit.
            reportCount++;
            SPHelper.getInstance().setInt("BookBrowserEventReportCount", reportCount);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void reportPageClickDefault( String orientation,String clickType,int position1) {
        reportPageClick(orientation,clickType,position1,-1);
    }



}
