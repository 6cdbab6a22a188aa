/*
 * Decides whether a one-time user guide should still be shown. Completion of each guide is a
 * boolean in SPHelperTemp keyed by the guide id string. User type and recorded app version live in
 * a JSON file at PATH.getGuideFilePath(), which markNewUser and markOldUser overwrite.
 * checkAndMarkGuide combines the two sources: a guide already flagged is never shown again,
 * FIRST_TIME mode ignores user type, and the other modes compare the requested type with the file.
 * A true result never sets the flag. Only a mismatch records the guide as done.
 */
package com.torbedor.iReader.guide;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户引导状态管理
 * 用于控制老用户，新用户引导的显示与隐藏
 */
public class GuideStateManager {
    @Deprecated
    public static final String GUIDE_9 = "guide9";
    @Deprecated
    public static final String GUIDE_10 = "guide10";
    @Deprecated
    public static final String GUIDE_11 = "guide11";

    /**
     * Unlike the other OLD ids, this one has no string constant paired with it.
     */
    public static final int GUIDE_OLD101_ID = 101;

    @Deprecated
    public static final String GUIDE_OLD17 = "guideOld17";
    @Deprecated
    public static final int GUIDE_OLD17_ID = 17;

    public static final String GUIDE_OLD18 = "guideOld18";
    /**
     * The numeric ids sit beside string keys of the same number; lookups in this class use the
     * string keys.
     */
    public static final int GUIDE_OLD18_ID = 18;

    public static final String GUIDE_OLD19 = "guideOld19";
    public static final int GUIDE_OLD19_ID = 19;

    public static final String GUIDE_OLD20 = "guideOld20";
    public static final int GUIDE_OLD20_ID = 20;

    public static final String GUIDE_OLD21 = "guideOld21";
    public static final int GUIDE_OLD21_ID = 21;

    public static final String GUIDE_OLD22 = "guideOld22";

    public static final int GUIDE_OLD22_ID = 22;

    @Deprecated
    public static final String GUIDE_NEW4 = "guideNew4";
    @Deprecated
    public static final String GUIDE_NEW5 = "guideNew5";
    public static final String GUIDE_NEW6 = "guideNew6";
    public static final String GUIDE_NEW8 = "guideNew8";
    @Deprecated
    public static final String GUIDE_IMMERSIVE = "guideImmersive";
    public static final String GUIDE_HIGHLIGHT = "guideHighlight";// 划线

    public static final String GUIDE_PRIVATE = "privateNoe";

    public static final String GUIDE_NEW1 = "guideNew1";
    public static final String GUIDE_NEW2 = "guideNew2";

    public static final String GUIDE_HEAD_RECOMMEND = "guideHeadRecommend";

    public static final String GUIDE_READ_BOTTOM_MENU = "guideReadBottomMenu";// 阅读器底部菜单

    public static final String GUIDE_COMPLETE = "guideComplete";//书籍阅读结束tips

    public static final String READ_MORE_REDPOINT = "read_more_redpoint";//首次显示更多气泡

    public static final String READ_MORE = "read_more";//首次显示更多入口

    public static final String READ_MORE_CARTOON = "read_more_cartoon";//漫画首次显示更多入口

    public static final String AUTO_HALF_WELFARE_WINDOW = "auto_half_welfare_window";

    public static final String GUIDE_HALF_WELFARE_WINDOW = "guide_half_welfare_window";

    @Deprecated
    public static final String GUIDE_IDEA_WINDOW = "guide_idea_window";

    @Deprecated
    public static final String GUIDE_IDEA_VISIBLE = "guide_idea_visible";
    @Deprecated
    public static final String GUIDE_IDEA_MENU = "guide_idea_menu";
    @Deprecated
    public static final String GUIDE_IDEA_MENU_TOP = "guide_idea_menu_top";
    @Deprecated
    public static final String GUIDE_IDEA_MENU_BOTTOM = "guide_idea_menu_bottom";
    public static final String GUIDE_IDEA_CIRCLE_COMMUNICATION = "guide_idea_circel_communication";

    public static final String GUIDE_EPUB_FONT = "guide_epub_font";

    public static final String GUIDE_DICT = "guideDict";// 字典

    public static final String GUIDE_12 = "guide12";

    public static final String GUIDE_NEW12 = "guideNew12";

    public static final String GUIDE_NEW13 = "guideNew13";

    public static final String GUIDE_NEW14 = "guideNew14";

    public static final String GUIDE_SEND_GIFT = "guide_send_gift";

    public static final String GUIDE_ENTER_CATEGORY = "guide_enter_category";

    public static final String ONLINE_HOME = "online_home";//首页引导
    public static final String ONLINE_DISCOVER = "online_discover";//发现引导
    public static final String ONLINE_GESTURE_BACK = "online_gesture_back";

    public static final String BOOK_SHELF_SEARCH = "book_shelf_search";

    public static final String GUIDE_APP_VERSION = "guideAppVersion";

    public static final String BOOKLIST_DETAIL = "booklist_detail";//书单详情页引导
    public static final String BOOKLIST_SELF = "booklist_self";//书单自建页引导
    public static final String BOOKLIST_SELF2 = "booklist_self2";//新用户自建
    // 体验分组-漫画送礼
    public static final String GUIDE_SEND_GIFT_CARTOON = "guide_send_gift_cartoon";
    public static final String GUIDE_LONG_PRESS_HIDE_DANMU = "guide_long_press_hide_danmu";
    //  体验分组-语音听书
    public static final String GUIDE_READ_TTS = "guide_read_tts";
    //      体验分组-合并语音频道
    public static final String GUIDE_MERGE_VOICE_CHANNEL_POINT = "guide_merge_voice_channel_point";
    @Deprecated
    public static final String GUIDE_MERGE_VOICE_CHANNEL = "guide_merge_voice_channel";
    //       体验分组-视频频道
    public static final String GUIDE_VIDEO_CHANNEL = "guide_video_channel";
    public static final String GUIDE_FREE_CHANNEL = "guide_free_channel";


    /**
     * 引导模式：新用户引导、老用户引导、不区分用户类型
     */
    public static final int GUIDE_MODE_NEW_USER = 1001;
    public static final int GUIDE_MODE_OLD_USER = 1002;
    public static final int GUIDE_MODE_FIRST_TIME = 1003;

    /**
     * Built from the update version and the package name, so its value changes with each app
     * version and package.
     */
    public static final String GUIDE_STEP_KEY = "guideStep" + Device.APP_UPDATE_VERSION + APP.getPackageName();
    public static final String NEW_USER_KEY = "newUser";

    /**
     * 检查用户引导状态，不区分用户类型
     *
     * @param guideId 引导的唯一标识
     * @return 该引导尚未完成则返回true
     */
    public static boolean shouldShowGuide(String guideId) {
        // FIRST_TIME mode returns before the guide file is read, so this answers only whether the
        // flag is unset and never sets it.
        return checkAndMarkGuide(guideId, GUIDE_MODE_FIRST_TIME);
    }

    /**
     * 标记新用户
     */
    public static void markNewUser() {
        // Overwrites the whole guide file with newUser "true" and the current version. A write or
        // encoding failure is printed and swallowed, leaving the previous file in place.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(NEW_USER_KEY, "true");
            jsonObject.put(GUIDE_APP_VERSION, Device.APP_UPDATE_VERSION);

            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记老用户
     */
    public static void markOldUser(String appVersion) {
        // A null or empty version falls back to the current one, so the file always gets a
        // non-empty guideAppVersion.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = Device.APP_UPDATE_VERSION;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(NEW_USER_KEY, "false");
            jsonObject.put(GUIDE_APP_VERSION, appVersion);

            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查用户类型（新老用户）以及用户引导状态
     *
     * @param guideId   不同版本（以及老用户）引导的唯一标识
     * @param guideMode 引导模式 新用户引导或者老用户引导或通用注册
     * @return 如果该用户类型且该版本满足引导要求，且对用户是第一次执行，则返回true
     */
    public static boolean checkAndMarkGuide(String guideId, int guideMode) {
        // 是否完成了引导步骤，已完成则返回false
        if (SPHelperTemp.getInstance().getBoolean(guideId, false)) {
            // A set flag wins over every mode, so once marked, a guide stays hidden even if the
            // user type later changes.
            return false;
        }

        // 如果不做与用户类型相关的特定限制，且没完成引导步骤，则返回true
        if (guideMode == GUIDE_MODE_FIRST_TIME) {
            return true;
        }

        // 用户类型（0为老用户，新用户为1）
        int userType = 0;
        try {
            // If the file is missing, userType stays 0, so the user counts as old.
            if (new File(PATH.getGuideFilePath()).exists()) {
                String jsonStr = FILE.read(PATH.getGuideFilePath());

                if (TextUtils.isEmpty(jsonStr)) {
                    // An empty file returns false without setting the flag, so the same question
                    // is asked again on the next call.
                    return false;
                }

                JSONObject guideJson = new JSONObject(jsonStr.toString());
                // Only the exact string "true" marks a new user; a missing key or any other value
                // gives 0.
                userType = "true".equals(guideJson.optString(NEW_USER_KEY, "false")) ? 1 : 0;
            }
        } catch (Exception e) {
            // A read or JSON failure leaves userType at 0, so a corrupt file makes the user count
            // as old.
            e.printStackTrace();
        }

        // Example: NEW_USER mode with newUser "true" gives true. With newUser "false", it falls
        // through, sets the flag and returns false, and later calls then stop at the first check.
        if (guideMode == GUIDE_MODE_NEW_USER && userType != 0) {
            return true;
        } else if (guideMode == GUIDE_MODE_OLD_USER && userType == 0) {
            return true;
        }

        // 标记该引导已完成
        SPHelperTemp.getInstance().setBoolean(guideId, true);

        return false;
    }

    /**
     * 引导文件中标记为新用户，且记录的版本为当前版本时返回true
     */
    public static boolean isNewUserOnCurrentVersion() {
        // This read has no existence check, unlike checkAndMarkGuide; an empty result returns
        // false.
        String jsonStr = FILE.read(PATH.getGuideFilePath());
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        String guideAppVersionStr = "";
        String newUserStr = "false";
        boolean isVersionQualified = false;
        boolean isNewUser = false;
        try {
            JSONObject guideJson = new JSONObject(jsonStr.toString());
            // 是否为新用户
            newUserStr = guideJson.optString(NEW_USER_KEY, "false");
            // 记录的版本，缺省为当前版本
            guideAppVersionStr = guideJson.optString(GUIDE_APP_VERSION, Device.APP_UPDATE_VERSION);

            isNewUser = "true".equals(newUserStr);

            // Because a missing version key defaults to the current version, a file without that
            // key passes this check.
            isVersionQualified = Device.APP_UPDATE_VERSION.equals(guideAppVersionStr);
        } catch (JSONException e) {
            // A parse failure leaves both booleans false, so the result is false.
            e.printStackTrace();
        }
        return isNewUser && isVersionQualified;
    }

    /**
     * 本地尚未记录iReader_version时返回true
     */
    public static boolean isFirstLaunchVersion() {
        // Only checks whether the stored iReader_version string is empty; a null or missing value
        // gives true.
        return TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
    }
}
