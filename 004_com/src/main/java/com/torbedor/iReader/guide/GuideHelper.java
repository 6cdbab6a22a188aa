/*
 * Decides whether each one-time guide prompt should be shown, using two stores. A boolean flag in
 * SPHelperTemp, keyed by the guide key, marks a guide as already handled. A guide file at
 * PATH.getGuideFilePath() holds a JSON object with KEY_NEW_USER as the string "true" or "false"
 * and KEY_APP_VERSION. writeNewUserState and writeOldUserState write that object, and
 * shouldShowGuide and isNewUserOfCurrentVersion read it back. isNewInstall looks only at a
 * separate SPHelper entry.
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
 * 引导页帮助类
 */
public class GuideHelper {

    // 新用户
    public final static String KEY_NEW_USER = "newUser";
    // 引导步骤key，按版本号与包名区分
    public final static String KEY_GUIDE_STEP = "guideStep" + Device.APP_UPDATE_VERSION
            + APP.getPackageName();

    public final static String KEY_MERGE_VOICE_CHANNEL_POINT = "guide_merge_voice_channel_point";
    // 免广赠阅频道
    public final static String KEY_FREE_CHANNEL = "guide_free_channel";
    // 加入看听同屏/看听同屏推荐频道
    @Deprecated
    public final static String KEY_MERGE_VOICE_CHANNEL = "guide_merge_voice_channel";
    // 打赏入口
    public final static String KEY_SEND_GIFT = "guide_send_gift";
    // 漫画打赏入口
    public final static String KEY_SEND_GIFT_CARTOON = "guide_send_gift_cartoon";
    public final static String KEY_ENTER_CATEGORY = "guide_enter_category";
    // 视频频道
    public final static String KEY_VIDEO_CHANNEL = "guide_video_channel";
    @Deprecated
    public final static String KEY_IDEA_MENU = "guide_idea_menu";
    // 想法交流
    public final static String KEY_IDEA_CIRCLE_COMMUNICATION = "guide_idea_circel_communication";
    @Deprecated
    public final static String KEY_IDEA_VISIBLE = "guide_idea_visible";
    @Deprecated
    public final static String KEY_IDEA_MENU_BOTTOM = "guide_idea_menu_bottom";
    @Deprecated
    public final static String KEY_IDEA_WINDOW = "guide_idea_window";
    @Deprecated
    public final static String KEY_IDEA_MENU_TOP = "guide_idea_menu_top";
    // 书架-搜索框搜索
    public final static String KEY_BOOK_SHELF_SEARCH = "book_shelf_search";
    public final static String KEY_BOOKLIST_SELF = "booklist_self";
    //书单详情
    public final static String KEY_BOOKLIST_DETAIL = "booklist_detail";
    public final static String KEY_BOOKLIST_SELF2 = "booklist_self2";
    // 阅读顶部，更多的入口
    public final static String KEY_READ_MORE = "read_more";
    // 漫画，阅读顶部，更多的入口
    public final static String KEY_READ_MORE_CARTOON = "read_more_cartoon";
    // 阅读顶部，更多入口的红点
    public final static String KEY_READ_MORE_REDPOINT = "read_more_redpoint";
    //首页在线频道
    public final static String KEY_ONLINE_HOME = "online_home";
    public final static String KEY_ONLINE_GESTURE_BACK = "online_gesture_back";
    public final static String KEY_ONLINE_DISCOVER = "online_discover";
    public final static String KEY_READ_BOTTOM_MENU = "guideReadBottomMenu";
    @Deprecated
    public final static String KEY_GUIDE_NEW_4 = "guideNew4";
    @Deprecated
    public final static String KEY_GUIDE_NEW_5 = "guideNew5";
    public final static String KEY_GUIDE_NEW_6 = "guideNew6";
    // 听书首次使用
    public final static String KEY_READ_TTS = "guide_read_tts";

    public final static String KEY_EPUB_FONT = "guide_epub_font";
    public final static String KEY_GUIDE_NEW_8 = "guideNew8";
    @Deprecated
    public final static String KEY_IMMERSIVE = "guideImmersive";
    public final static String KEY_GUIDE_NEW_12 = "guideNew12";
    @Deprecated
    public final static String KEY_GUIDE_9 = "guide9";

    public final static String KEY_GUIDE_NEW_13 = "guideNew13";
    public final static String KEY_PRIVATE_NOE = "privateNoe";
    public final static String KEY_GUIDE_NEW_14 = "guideNew14";
    public static final String KEY_GUIDE_NEW_1 = "guideNew1";
    public static final String KEY_GUIDE_NEW_2 = "guideNew2";
    public static final String KEY_DICT = "guideDict";
    @Deprecated
    public final static String KEY_GUIDE_10 = "guide10";
    @Deprecated
    public final static String KEY_GUIDE_11 = "guide11";
    public final static String KEY_GUIDE_12 = "guide12";
    public final static String KEY_HALF_WELFARE_WINDOW = "guide_half_welfare_window";
    public final static String KEY_AUTO_HALF_WELFARE_WINDOW = "auto_half_welfare_window";
    @Deprecated
    public final static String KEY_GUIDE_OLD_17 = "guideOld17";
    @Deprecated
    public final static int ID_17 = 17;
    public final static String KEY_GUIDE_OLD_18 = "guideOld18";
    public final static int ID_18 = 18;
    public final static String KEY_GUIDE_OLD_19 = "guideOld19";
    public final static int ID_19 = 19;
    public final static String KEY_GUIDE_OLD_20 = "guideOld20";
    public final static int ID_20 = 20;
    public final static String KEY_GUIDE_OLD_21 = "guideOld21";
    public final static int ID_21 = 21;
    public final static String KEY_GUIDE_OLD_22 = "guideOld22";
    public final static int ID_22 = 22;

    public final static int ID_101 = 101;

    // 长按隐藏弹幕
    public final static String KEY_LONG_PRESS_HIDE_DANMU = "guide_long_press_hide_danmu";

    /**
     * shouldShowGuide compares mode only for equality with these three values. Any other int
     * matches neither branch, so the key is recorded and false is returned.
     */
    public final static int MODE_NEW_USER = 1001; //只对新用户生效
    public final static int MODE_OLD_USER = 1002; //只对老用户生效
    public final static int MODE_ALWAYS = 1003; //始终生效

    public final static String KEY_HIGHLIGHT = "guideHighlight";
    public final static String KEY_APP_VERSION = "guideAppVersion";//引导文件中记录的版本号
    public final static String KEY_COMPLETE = "guideComplete";
    public final static String KEY_HEAD_RECOMMEND = "guideHeadRecommend";

    /**
     * 是否是新安装模式
     */
    public static boolean isNewInstall() {
        // A missing or empty "iReader_version" value in SPHelper means a new install. The guide
        // file is not consulted here.
        return TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
    }

    /**
     * 设置当前用户为老用户
     */
    public static void writeOldUserState(String guideAppVersion) {
        // A null or empty argument falls back to the running Device.APP_UPDATE_VERSION.
        if (TextUtils.isEmpty(guideAppVersion))
            guideAppVersion = Device.APP_UPDATE_VERSION;

        try {
            JSONObject jsonObject = new JSONObject();
            // The flag is stored as a string, because readers test it with "true".equals on
            // optString.
            jsonObject.put(KEY_NEW_USER, "false");
            jsonObject.put(KEY_APP_VERSION, guideAppVersion);

            // Any failure in encoding or writing is only printed, so the caller gets no signal
            // that the state was not stored.
            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"),
                    PATH.getGuideFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否需要弹出引导：已记录过的key不再弹出；MODE_ALWAYS始终弹出；
     * 否则按引导文件中的新用户标志匹配MODE_NEW_USER/MODE_OLD_USER，不匹配时记录该key并不弹出
     */
    public static boolean shouldShowGuide(String key, int mode) {
        // Once a key's flag is true, the guide never shows again, even in MODE_ALWAYS. A true
        // result from this method leaves the flag unset.
        if (SPHelperTemp.getInstance().getBoolean(key, false))
            return false;

        // MODE_ALWAYS skips the guide file entirely and never records the key.
        if (mode == MODE_ALWAYS)
            return true;

        // Defaults to an old user, so a missing file or a parse failure caught below is treated as
        // old-user state.
        boolean isNewUser = false;
        try {
            File file = new File(PATH.getGuideFilePath());
            if (file.exists()) {
                String content = FILE.read(PATH.getGuideFilePath());
                // Empty file content returns false without recording the key, unlike a mode
                // mismatch, so the same key is evaluated again on the next call.
                if (TextUtils.isEmpty(content))
                    return false;
                JSONObject jsonObject = new JSONObject(content.toString());
                // A missing KEY_NEW_USER field reads as "false", meaning an old user.
                String newUser = jsonObject.optString(KEY_NEW_USER, "false");
                if ("true".equals(newUser)) {
                    isNewUser = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: the file says "true" and mode is MODE_OLD_USER. Neither branch matches, so the
        // key is recorded and false is returned. Later calls stop at the first check even if the
        // file changes.
        if (mode == MODE_NEW_USER && isNewUser) {
            return true;
        } else if (mode == MODE_OLD_USER && !isNewUser) {
            return true;
        }

        // A mismatched mode permanently retires this key for this user.
        SPHelperTemp.getInstance().setBoolean(key, true);
        return false;
    }

    /**
     * 是否强制弹出引导弹窗
     */
    public static boolean shouldShowGuideAlways(String key) {
        // The only way this still returns false is when the key's flag is already recorded.
        return shouldShowGuide(key, MODE_ALWAYS);
    }

    /**
     * 判断当前用户是否为当前版本的新用户（需要读取版本号）
     */
    public static boolean isNewUserOfCurrentVersion() {

        // There is no existence check here, unlike shouldShowGuide. Empty content is treated as
        // not a new user.
        String content = FILE.read(PATH.getGuideFilePath());
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        JSONObject jsonObject;
        boolean result = false;
        try {
            jsonObject = new JSONObject(content.toString());
            String newUser = jsonObject.optString(KEY_NEW_USER, "false");
            // A missing version field defaults to the current version, so a file holding only
            // newUser "true" counts as new for this version.
            String guideAppVersion = jsonObject.optString(KEY_APP_VERSION,
                    Device.APP_UPDATE_VERSION);
            // Example: writeNewUserState ran under version A, and Device.APP_UPDATE_VERSION is now
            // B. The versions differ, so the result is false even though newUser is "true".
            result = ("true".equals(newUser) && Device.APP_UPDATE_VERSION
                    .equals(guideAppVersion));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置该用户为新用户状态（带版本号）
     */
    public static void writeNewUserState() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The new-user flag is paired with the running version, so isNewUserOfCurrentVersion
            // turns false after the version changes.
            jsonObject.put(KEY_NEW_USER, "true");
            jsonObject.put(KEY_APP_VERSION, Device.APP_UPDATE_VERSION);

            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"),
                    PATH.getGuideFilePath());
        } catch (Exception e) {
            // As in writeOldUserState, failures are only printed.
            e.printStackTrace();
        }
    }
}
