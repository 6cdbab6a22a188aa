/*
 * Holds the string keys for reading-statistics and experience-upload records, small state
 * constants, and the static paths for pending upload data; resetPendingFile empties the pending
 * file.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.tools.FILE;

public final class ReadStatsFile {

    public static final String HOURS = "hours";
    public static final String DAY_NUM = "dayNum";
    public static final String READ_NUM = "readNum";
    public static final String SECOND_NUM = "secondNum";
    public static final String READ_COMPLETE_NUM = "readCompleteNum";
    public static final String BEAT_RATE = "beatRate";
    public static final String TIMELINE = "timeline";
    public static final String BOOK_NAME = "bookName";
    public static final String BOOK_TYPE_STAT = "bookTypeStat";
    public static final String OPEN_DATE = "openDate";
    public static final String ORDER_ID = "orderId";
    public static final String CLOSE_DATE = "closeDate";
    public static final String TYPE_NAME = "typeName";
    public static final String BOOK_ID = "bookId";
    public static final String COUNT = "count";
    public static final String EXP_SYN_DATE_LENGTH = "Exp_Syn_Date_Length";
    /**
     * 体验区数据上传的日期
     */
    public static final String EXP_SYN_DATE = "Exp_Syn_Date";
    /**
     * 体验数据上传的订单id
     */
    public static final String EXP_SYN_DATE_ORDER_ID = "Exp_Syn_Date_OrderId";
    public static final String FILE_TYPE = "fileType";
    public static final String USER_NAME = "userName";
    public static final String FIRST_READ_TIME = "firstReadTime";
    public static final String READ_ACTIONS = "readActions";
    public static final String UPLOAD_ITEMS = "uploadItems";
    public static final String END_FLAG = "endFlag";

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    /**
     * Has the same value as STATE_TWO, so comparisons cannot tell the two apart.
     */
    public static final int STATE_TWO_B = 2;

    /**
     * 待提交数据的文件路径
     */
    public static String pendingFilePath;
    /**
     * Static and set outside this class; resetPendingFile does not touch it.
     */
    public static String pendingDatePath;

    /**
     * Description:清除提交文件
     */
    public static final void resetPendingFile() {
        // Deleting and recreating leaves an empty file in place rather than none, at whatever path
        // pendingFilePath holds at call time.
        FILE.delete(pendingFilePath);
        FILE.createEmptyFile(pendingFilePath);
    }

}
