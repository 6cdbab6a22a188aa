package com.torbedor.iReader.task.gold2.constant;

/**
 * The coin task types, and which carry a reward list (config).
 */
public class GoldTaskType {
    public static final int CLICK = 16;
    public static final int CHAPTER = 17;
    public static final int POP = 999;

    public static boolean needConfigInfoTask(int type) {
        return type == CLICK || type == CHAPTER || type == POP;
    }
}
