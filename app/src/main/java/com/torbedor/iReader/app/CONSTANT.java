package com.torbedor.iReader.app;

/**
 * Keys and values shared between the parts of the app.
 */
public class CONSTANT {
    /** Extras of the listening (TTS) page: whether it opens for the first time, from where it opens. */
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";

    /** SharedPreferences keys of switches the start-up config sets. */
    public static final String SP_KEY_UNINSTALL_COMPONENT_SWITCH = "sp_key_uninstall_component_switch";
    public static final String SP_KEY_READ_PROGRESS_ISSUE_SWITCH = "sp_key_read_progress_issue_switch";
    public static final String SP_KEY_FIRST_OPEN_BOOK_SHOW_MENU_TIME = "sp_key_first_open_book_show_menu_time";

    /** A showUserType for items that are not shown to VIP users. */
    public static final String VALUE_NOVIP = "novip";
}
