/*
 * Holds the JSON key names, version numbers and two file paths used by reading-statistics code.
 * The paths are mutable statics that other code assigns before resetStatFile or other file access
 * uses them.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.tools.FILE;

public final class ReadStatConstants {

    /**
     * Keys for the main stat file's JSON records.
     */
    public static final String dayNumKey = "dayNum";
    public static final String openDateKey = "openDate";
    public static final String closeDateKey = "closeDate";
    public static final String readActionsKey = "readActions";
    public static final String endFlagKey = "endFlag";
    public static final String bookIdKey = "bookId";
    public static final String bookNameKey = "bookName";
    public static final String bookTypeStatKey = "bookTypeStat";
    public static final String countKey = "count";
    public static final String timelineKey = "timeline";
    public static final String firstReadTimeKey = "firstReadTime";
    public static final String fileTypeKey = "fileType";
    public static final String typeNameKey = "typeName";
    /**
     * Keys for the separate sync-date file kept at expSynDateFilePath.
     */
    public static final String expSynDateKey = "Exp_Syn_Date";
    public static final String expSynDateLengthKey = "Exp_Syn_Date_Length";
    public static final String orderIdKey = "orderId";
    public static final String expSynDateOrderIdKey = "Exp_Syn_Date_OrderId";
    public static final String userNameKey = "userName";
    public static final String uploadItemsKey = "uploadItems";
    public static final String hoursKey = "hours";
    public static final String beatRateKey = "beatRate";
    public static final String readNumKey = "readNum";
    public static final String readCompleteNumKey = "readCompleteNum";
    public static final String secondNumKey = "secondNum";

    /**
     * Public and non-final, so they stay null until assigned elsewhere; resetStatFile uses
     * statFilePath as it stands at call time.
     */
    public static String statFilePath;
    public static String expSynDateFilePath;

    /**
     * Fixed format identifiers; changing them changes what the stat data declares about itself.
     */
    public static final int version = 2;
    public static final int statVersion = 2;
    public static final int statType = 1;

    /**
     * Deletes and then recreates the file, so any earlier statistics are lost and an empty file
     * remains for the next writer.
     */
    public static final void resetStatFile() {
        FILE.delete(statFilePath);
        FILE.createEmptyFile(statFilePath);
    }

}
