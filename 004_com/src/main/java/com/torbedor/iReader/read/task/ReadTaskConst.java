/*
 * Defines the fixed string keys and a few numeric limits used by reading-task code: task
 * identifiers, keys for stored values, and field names for JSON payloads. The class holds no state
 * and no behaviour. Callers refer to these constants by name, so every writer and reader of a key
 * shares one spelling. Every string value in the class is distinct from every other.
 */
package com.torbedor.iReader.read.task;

/**
 * All members are compile-time constants, so Java copies their values into each class that reads
 * them; after changing a value, rebuild every class that uses it.
 */
public class ReadTaskConst
{
    /**
     * Task identifiers. Most values end in "_task", but a few differ, so search by the value
     * itself when tracing where a key is stored.
     */
    public static final String KEY_NEW_BOOK_READ_TASK = "new_book_read_task";
    public static final String KEY_READ_DEPTH_TASK = "read_depth_task";
    public static final String KEY_READING_TASK = "reading_task";
    public static final String KEY_ADD_BK_TASK = "add_bookshelf_task";
    /**
     * The stored text here is "show_exit_read_dialog_date", not a "_task" name, so a search for
     * the constant name and a search for its value lead to different places.
     */
    public static final String KEY_RECOMMEND_BOOK_TASK = "show_exit_read_dialog_date";
    public static final String KEY_TING_TASK = "ting_task";
    public static final String KEY_COMPONENT_GUIDE_DIALOG = "key_component_guide_dialog";
    public static final String KEY_CHAPTER_END_RECOMMEND_BOOK_TASK = "chapter_end_recommend_book_task";
    public static final String KEY_READING_GOLD_DRAW = "reading_gold_draw_task";
    public static final String KEY_NEW_USER_READING_TASK = "new_user_reading_task";
    public static final String KEY_SERIES_READING_TASK = "series_reading_task";
    
    public static final String KEY_TTS_CASH_TASK = "tts_cash_task";
    public static final String KEY_WASTAGE_TASK = "wastage_task";
    public static final String KEY_RETURN_ALL_READ_TASK = "key_return_all_read_task";

    /**
     * Java also copies these int values into callers. The code here states no unit for 30 and no
     * meaning for 1 or 10 beyond their names.
     */
    public static final int LOCAL_READ_TASK_STEPTIME = 30;
    public static final int CODE_SHOW_WITHDRAW_CASH = 1;
    public static final int TODAY_SHOW_MAX_COUNT = 10;
    public static final String KEY_NEW_USER_READING_TIP_DIALOG = "key_new_user_reading_tip_dialog";
    public static final String KEY_SUMMER_TASK = "key_summer_task";
    /**
     * Both summer-task keys begin with "sp_key_", unlike the "key_summer_task" identifier just
     * above, so the three are separate keys.
     */
    public static final String SP_KEY_SUMMER_TASK_TIME = "sp_key_summer_task_time";
    public static final String SP_KEY_SUMMER_TASK_COUNT = "sp_key_summer_task_count";
    // JSON 公用
    public static final String JSON_PARAM_COIN = "reward_amount";
    public static final String JSON_PARAM_TYPE = "task_type";
    public static final String JSON_PARAM_URL = "url";
    /**
     * JSON_PARAM_INCRID maps to "id", while JSON_PARAM_ID further down maps to "sub_id". These are
     * two different fields, so pick the constant by its value and not by its name.
     */
    public static final String JSON_PARAM_INCRID = "id";
    public static final String JSON_PARAM_VOICE_URL = "voice_url";
    public static final String JSON_PARAM_TIME = "read_time";
    public static final String JSON_PARAM_REWARD_TYPE = "reward_type";
    public static final String JSON_PARAM_RECEIVE_MULTIPLE = "receive_multiple";


    public static final String JSON_PARAM_BEFORE_DAWN = "before_dawn";
    public static final String JSON_PARAM_REWARD_LIST = "reward_list";
    public static final String JSON_PARAM_DONE_TIME = "done_time";
    public static final String JSON_PARAM_DONE_STATUS = "done_status";

    public static final String JSON_PARAM_REWARD_STATUS = "reward_status";

    public static final String JSON_PARAM_REWARD_TIME = "reward_time";

    public static final String JSON_PARAM_PIC_URL = "pic_url";

    /**
     * The constant names and the JSON names differ: CONTENT reads "sub_title" and SHOWNAME reads
     * "main_title".
     */
    public static final String JSON_PARAM_CONTENT = "sub_title";

    public static final String JSON_PARAM_ID = "sub_id";

    public static final String JSON_PARAM_SHOWNAME = "main_title";

    public static final String JSON_PARAM_CODE = "code";
    public static final String JSON_PARAM_MSG = "msg";
    public static final String JSON_PARAM_BODY = "body";
    public static final String JSON_PARAM_FLAG = "flag";

    /** 最大奖励限制 **/
    public static final String JSON_PARAM_MAX_RENDER_REWARD_LIMIT = "max_render_reward_limit";
    public static final String JSON_PARAM_PENDANT_CYCLE_TIME = "pendant_cycle_time";
    /**
     * The field name is only "play", much shorter than the constant name, so searching payloads
     * for "pendant" will not find it.
     */
    public static final String JSON_PARAM_PENDANT_PLAY_TIME = "play";
    
    // 开关配置相关
    public static final String JSON_PARAM_CONFIG_ID = "config_id";
    public static final String JSON_PARAM_SWITCH = "switch";
    public static final String JSON_PARAM_CONFIG = "config";
    
    /**
     * From here on the field names are camelCase. JSON object keys are case-sensitive, so
     * "taskStatus" and "status" are distinct fields, as are "doStatus" and the snake_case
     * "done_status".
     */
    public static final String JSON_PARAM_ENDFLAG = "endFlag";
    public static final String JSON_PARAM_DETAILFLAG = "detailFlag";
    public static final String JSON_PARAM_ENDMSG = "endMsg";
    public static final String JSON_PARAM_DETAILMSG = "detailMsg";
    public static final String JSON_PARAM_ENDINTERVAL = "endInterval";
    public static final String JSON_PARAM_DETAILINTERVAL = "detailInterval";
    public static final String JSON_PARAM_NEEDTIME = "needTime";
    public static final String JSON_PARAM_COIN_2_CASH = "coin2Cash";
    public static final String JSON_PARAM_COUNT = "count";
    public static final String JSON_PARAM_TODAYCOIN = "todayCoin";
    public static final String JSON_PARAM_EXTENSION = "extension";
    public static final String JSON_PARAM_TASK_STATUS = "taskStatus";
    public static final String JSON_PARAM_STATUS = "status";
    public static final String JSON_PARAM_PRESTIGE_NUM = "prestigeNum";
    public static final String JSON_PARAM_ONEBOOKCOIN = "oneBookCoin";
    public static final String JSON_PARAM_ONEBOOKTIME = "oneBookTime";
    public static final String JSON_PARAM_TODAYTIME = "todayTime";
    public static final String JSON_PARAM_STEPTIME = "stepTime";
    public static final String JSON_PARAM_TIMEUNIT = "timeUnit";
    public static final String JSON_PARAM_MONOPOLY = "monopoly";
    public static final String JSON_PARAM_TASK_VERSION = "task_version";
    public static final String JSON_PARAM_CURRENTBOOK = "currentBook";
    public static final String JSON_PARAM_TODAY_TIME_LONG = "today_time_long";
    public static final String JSON_PARAM_CASHPACKINFO = "cashPackInfo";
    public static final String JSON_PARAM_COIN_CLISHOWNUM = "cliShowNum";
    public static final String JSON_PARAM_SHOW_NOT_CLICK_NUM = "showNotClickNum";
    public static final String JSON_PARAM_NO_AD_TIME = "noAdTime";
    public static final String JSON_PARAM_DOSTATUS = "doStatus";
    public static final String JSON_PARAM_TASK_SHOW_INSERT_PAGE = "showInsertPage";
    public static final String JSON_PARAM_TASK_FORCE_WAIT_TIME = "forceWaitTime";

}
