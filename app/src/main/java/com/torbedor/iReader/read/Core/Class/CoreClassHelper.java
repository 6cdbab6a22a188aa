package com.torbedor.iReader.read.Core.Class;

/**
 * The reader's record of a failed engine open: the code and the message that the reading screen
 * writes on failure and shows in its error tip, and the tag of the book being opened.
 */
public class CoreClassHelper {

    private static final CoreClassHelper INSTANCE = new CoreClassHelper();

    public int failCode;
    public String failMessage;
    private String mTag = "";

    public static CoreClassHelper getInstance() {
        return INSTANCE;
    }

    public void setTag(String tag) {
        mTag = tag == null ? "" : tag;
        failCode = 0;
        failMessage = null;
    }
}
