/*
 * Decides whether one-time guides are shown, using two stores: a per-guide "already shown" boolean
 * in SPHelperTemp, and a small JSON file at PATH.getGuideFilePath() that records whether this
 * install counts as a new user and the app version it was recorded under. saveNewUser or
 * saveOldUser write that file, and shouldShowGuide and isNewUserOnCurrentVersion read it. A guide
 * rejected because the user type does not match gets its flag set, so later calls return false
 * without reading the file. The other constants are guide names used as flag keys, plus type
 * codes.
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

public class GuideUtil {
    public static final String appVersionKey = "guideAppVersion";
    /**
     * 通过版本号区分的Guide key
     */
    public static final String stepKey = "guideStep" + Device.APP_UPDATE_VERSION + APP.getPackageName();
    public static final String newUserKey = "newUser";

    /**
     * Only these three values are acted on by shouldShowGuide; any other type value goes straight
     * to the path that marks the guide as shown and returns false.
     */
    public static final int newUserCode = 1001;
    public static final int oldUserCode = 1002;
    public static final int forceShowCode = 1003;

    /**
     * 引导已展示过则不再展示；强制类型直接展示，否则按新老用户匹配，不匹配时记为已展示
     */
    public static boolean shouldShowGuide(String guideName, int type){

        // Checked first, so once a guide's flag is true no path in this method can return true
        // again.
        if (SPHelperTemp.getInstance().getBoolean(guideName, false)){
            return false;
        }

        // The true paths never set the flag, so a caller that shows the guide must record it
        // itself, or the guide will keep showing.
        if(type == forceShowCode){
            return true;
        }

        boolean isNewUser = false;
        try {
            // With no file, isNewUser stays false and the user is treated as an old user.
            File file = new File(PATH.getGuideFilePath());
            if (file.exists()) {
                String guide = FILE.read(PATH.getGuideFilePath());
                // An empty file returns false without setting the flag, so the next call reads the
                // file again.
                if(TextUtils.isEmpty(guide)){
                    return false;
                }
                JSONObject jsonObject = new JSONObject(guide.toString());
                // The flag is stored as the string "true" or "false"; any other value counts as an
                // old user.
                String valueNewUser = jsonObject.optString(newUserKey, "false");
                isNewUser = "true".equals(valueNewUser);
            }
        }catch (Exception e){
            // A malformed file ends up here, leaving isNewUser false, so the old-user rule
            // applies.
            e.printStackTrace();
        }

        // Example: type newUserCode with a file holding "newUser":"false" skips both branches, so
        // the flag is set and the guide stays hidden even if the file later changes.
        if(type == newUserCode && isNewUser){
            return true;
        }else if(type == oldUserCode && !isNewUser){
            return true;
        }

        SPHelperTemp.getInstance().setBoolean(guideName,true);
        return false;
    }

    /**
     * This goes through the force branch, so it returns true until someone else sets the flag for
     * guideName.
     */
    public static boolean shouldShowForcedGuide(String guideName){
        return shouldShowGuide(guideName, forceShowCode);
    }

    public static void saveOldUser(String oldVersion) {

        // A null or empty version falls back to the current APP_UPDATE_VERSION.
        oldVersion = TextUtils.isEmpty(oldVersion) ? Device.APP_UPDATE_VERSION : oldVersion;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(newUserKey, "false");
            jsonObject.put(appVersionKey, oldVersion);
            // This replaces the whole file, so it overwrites anything saveNewUser wrote; write
            // errors are only logged.
            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveNewUser(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(newUserKey, "true");
            jsonObject.put(appVersionKey, Device.APP_UPDATE_VERSION);
            FILE.writeFile(jsonObject.toString().getBytes("UTF-8"), PATH.getGuideFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the file marks a new user and was written under the current
     * APP_UPDATE_VERSION. Example: "newUser":"true" with an older stored version gives false.
     */
    public static boolean isNewUserOnCurrentVersion(){

        String guide = FILE.read(PATH.getGuideFilePath());

        if(TextUtils.isEmpty(guide)){
            // Empty content counts as not a new user.
            return false;
        }

        boolean isNewUser = false;
        boolean isSameVersion = false;
        try {
            JSONObject jsonObject = new JSONObject(guide.toString());
            String valueNewUser = jsonObject.optString(newUserKey, "false");
            // A missing version key defaults to the current version, so a file without it counts
            // as the same version.
            String appVersion = jsonObject.optString(appVersionKey, Device.APP_UPDATE_VERSION);

            isNewUser = "true".equals(valueNewUser);
            isSameVersion =  Device.APP_UPDATE_VERSION.equals(appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isNewUser && isSameVersion;
    }

    public static boolean isFirstLaunch() {
        // First launch is judged only by an empty "iReader_version" string in SPHelper, not by the
        // guide file.
        return TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
    }

    /*---------------------KEY----------------------*/
    public static final String oldGuide22Key = "guideOld22";
    public static final int oldVersion22 = 22;
    public static final String oldGuide21Key = "guideOld21";
    public static final int oldVersion21 = 21;
    public static final String oldGuide20Key = "guideOld20";
    public static final int oldVersion20 = 20;
    public static final String oldGuide19Key = "guideOld19";
    public static final int oldVersion19 = 19;
    public static final String oldGuide18Key = "guideOld18";
    public static final int oldVersion18 = 18;
    @Deprecated
    public static final String oldGuide17Key = "guideOld17";
    @Deprecated
    public static final int oldVersion17 = 17;

    /**
     * These strings are used as SPHelperTemp flag names when passed as guideName to
     * shouldShowGuide.
     */
    public static final String newGuide1Key = "guideNew1";
    public static final String newGuide2Key = "guideNew2";
    @Deprecated
    public static final String newGuide4Key = "guideNew4";
    @Deprecated
    public static final String newGuide5Key = "guideNew5";

    public static final String bookShelfSearchKey = "book_shelf_search";

    public static final String guide12Key = "guide12";
    @Deprecated
    public static final String guide11Key = "guide11";
    @Deprecated
    public static final String guide10Key = "guide10";
    @Deprecated
    public static final String guide9Key = "guide9";

    public static final String newGuide6Key = "guideNew6";
    public static final String newGuide8Key = "guideNew8";//目录 ;
    public static final String newGuide12Key = "guideNew12";//想法
    public static final String newGuide13Key = "guideNew13";//想法
    public static final String newGuide14Key = "guideNew14";//活动

    public static final String epubFontKey = "guide_epub_font";//epub设置字体

    @Deprecated
    public static final String ideaVisibleKey = "guide_idea_visible";
    public static final String readMoreKey = "read_more";
    public static final String booklistSelfKey = "booklist_self";

    public static final String videoChannelKey = "guide_video_channel";

    //声音合并频道
    @Deprecated
    public static final String mergeVoiceChannelKey = "guide_merge_voice_channel";
    //声音合并频道点
    public static final String mergeVoiceChannelPointKey = "guide_merge_voice_channel_point";

    public static final String readTtsKey = "guide_read_tts";

    //免费频道
    public static final String freeChannelKey = "guide_free_channel";

    public static final String readMoreCartoonKey = "read_more_cartoon";
    public static final String readMoreRedpointKey = "read_more_redpoint";

    public static final String privateNoeKey = "privateNoe";

    /**想法，已废弃**/
    @Deprecated
    public static final String ideaWindowKey = "guide_idea_window";
    @Deprecated
    public static final String ideaMenuKey = "guide_idea_menu";
    @Deprecated
    public static final String ideaMenuBottomKey = "guide_idea_menu_bottom";
    @Deprecated
    public static final String ideaMenuTopKey = "guide_idea_menu_top";
    public static final String ideaCircleCommunicationKey = "guide_idea_circel_communication";

    public static final String booklistSelf2Key = "booklist_self2";

    /**
     * 主页引导
     */
    public static final String headRecommendKey = "guideHeadRecommend";
    /**
     * 101 is not one of the three type codes that shouldShowGuide checks.
     */
    public static final int headRecommendCode = 101;

    public static final String halfWelfareWindowKey = "guide_half_welfare_window";

    public static final String autoHalfWelfareWindowKey = "auto_half_welfare_window";

    public static final String longPressHideDanmuKey = "guide_long_press_hide_danmu";

    public static final String sendGiftKey = "guide_send_gift";
    public static final String sendGiftCartoonKey = "guide_send_gift_cartoon";
    public static final String completeKey = "guideComplete";

    //阅读底部按钮
    public static final String readBottomMenuKey = "guideReadBottomMenu";

     //发现tab
    public static final String onlineDiscoverKey = "online_discover";

    public static final String booklistDetailKey = "booklist_detail";

    @Deprecated
    public static final String immersiveKey = "guideImmersive";

    //划词翻译
    public static final String dictKey = "guideDict";

    public static final String highlightKey = "guideHighlight";

    //进入推荐分类
    public static final String enterCategoryKey = "guide_enter_category";
    /**
     * Changing any key string means the flag saved under the old name is no longer read, so that
     * guide would show again.
     */
    public static final String onlineHomeKey = "online_home";
    public static final String onlineGestureBackKey = "online_gesture_back";
}
