package com.torbedor.iReader.tools;

/**
 * The user's groups in the server's experiments. No experiment assignment reaches this app (no
 * request or config in the code delivers one), so every user is in the control group: the
 * boolean switches are off and the group names are empty.
 */
public class ABTestUtil {

    public static final String KEY_WELFARE_HALF_PAGE_STYLE = "welfare_half_page_style";

    /** The user's group in the experiment key; "" for none. */
    public static String getUserGroupEventKey(String key) {
        return "";
    }

    public static String getContinueReadTest() {
        return getUserGroupEventKey("continue_read");
    }

    public static String get503ContinueReadTest() {
        return getUserGroupEventKey("continue_read_503");
    }

    public static String getHistoryBookOpenValue() {
        return getUserGroupEventKey("history_book_open");
    }

    public static String getReadPageLongPressAddListenBookEntryValue() {
        return getUserGroupEventKey("read_page_long_press_listen");
    }

    public static String getCloseAdActionChangeValue() {
        return getUserGroupEventKey("close_ad_action");
    }

    public static boolean isContinueReadButtonGroup(String group) {
        return group.equals(getUserGroupEventKey("continue_read_button"));
    }

    /** Whether the close-ad action's group shows the close button and the VIP text together. */
    public static boolean isCloseAndVipAllShow(String closeAdAction) {
        return closeAdAction != null && !closeAdAction.isEmpty();
    }

    private static boolean isTestGroup(String key) {
        return !getUserGroupEventKey(key).isEmpty();
    }

    public static boolean isWelfareTabShowNewStyle() {
        return isTestGroup("welfare_tab_new_style");
    }

    public static boolean showTTSNewHeader() {
        return isTestGroup("tts_new_header");
    }

    public static boolean showTTSAdVipEntrance() {
        return isTestGroup("tts_ad_vip_entrance");
    }

    public static boolean needPersistentFloatBall() {
        return isTestGroup("persistent_float_ball");
    }

    public static boolean needPayBookToVipBook() {
        return isTestGroup("pay_book_to_vip_book");
    }

    public static boolean isDurationTaskLoginRewardNew() {
        return isTestGroup("duration_task_login_reward");
    }

    public static boolean isTimeEnough() {
        return isTestGroup("continue_read_time_enough");
    }

    public static boolean isShowShortPlay() {
        return isTestGroup("continue_read_short_play");
    }

    public static boolean needTFUserFirstExitReader() {
        return isTestGroup("tf_user_first_exit_reader");
    }

    public static boolean isShowNewIntroductionPage() {
        return isTestGroup("new_introduction_page");
    }

    public static boolean isNewStyleTFReadQuit() {
        return isTestGroup("tf_read_quit_new_style");
    }

    public static boolean isShowPagePatchReadEnd() {
        return isTestGroup("page_patch_read_end");
    }

    public static boolean isReadEndRecommendConfig() {
        return isTestGroup("read_end_recommend");
    }

    public static boolean isNewStyleReadEnd() {
        return isTestGroup("read_end_new_style");
    }

    public static boolean isFreeAdEntranceNewStyle() {
        return isTestGroup("free_ad_entrance_new_style");
    }
}
