/*
 * Holds shared notice type codes, the intent extra key for a notice item, and three intent action
 * strings for adding, clearing and removing notices; the class has only static constants and no
 * methods.
 */
package com.torbedor.iReader.service;

public class NoticeConstants {

    /** 通知类型 */
    public static final int NOTICE_CODE_1 = 1;
    public static final int NOTICE_CODE_2 = 2;
    public static final int NOTICE_CODE_3 = 3;
    public static final int NOTICE_CODE_4 = 4;
    public static final int NOTICE_CODE_5 = 5;
    public static final int NOTICE_CODE_6 = 6;
    public static final int NOTICE_CODE_7 = 7;

    /**
     * The _ALT codes reuse the values 1 to 3, so a Java switch cannot list an original code and
     * its alternate as separate cases.
     */
    public static final int NOTICE_CODE_1_ALT = 1;
    public static final int NOTICE_CODE_2_ALT = 2;
    public static final int NOTICE_CODE_3_ALT = 3;

    /** 内容*/
    public static final String EXTRA_NOTICE_ITEM = "INTENT_NOTICE_ITEM";

    /** 添加提醒 */
    public static final String ACTION_NOTICE_ADD = "com.torbedor.iReader.service.notice.add";
    /** 清除提醒 */
    public static final String ACTION_NOTICE_CLEAR = "com.torbedor.iReader.service.notice.clear";
    /** 移除提醒 */
    public static final String ACTION_NOTICE_REMOVE = "com.torbedor.iReader.service.notice.remove";

}
