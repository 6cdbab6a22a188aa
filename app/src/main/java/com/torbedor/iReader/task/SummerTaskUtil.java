package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The summer event's share-book task the user joined and has not yet reported ("" when none).
 */
public class SummerTaskUtil {
    private static final String KEY = "summer_share_book_task_info";

    public static void setShareBookTaskInfo(String info) {
        SPHelper.getInstance().setString(KEY, info == null ? "" : info);
    }
}
