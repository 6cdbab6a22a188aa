/*
 * Setter-style contract for launching an external viewer on a file. The setters stage options, and
 * openFile launches with whatever is staged and returns whether the launch started. The MODE_
 * constants are the values setOpenMode accepts.
 */
package com.torbedor.iReader.office;

public interface OfficeOptions {

   public static final int MODE_NORMAL = 0;
    public static final int MODE_READ_ONLY = 1;
    public static final int MODE_READ_MODE = 2;
    public static final int MODE_SAVE_ONLY = 3;

    boolean openFile(String filePath);

    void setSendSaveBroad(boolean sendSaveBroad);

    void setAutoJump(boolean autoJump);

    void setOffsetX(int offsetX);

    void setThirdPackage(String thirdPackage);

    void setOffsetY(int intExtra);

    void setClearFile(boolean clearFile);

    void setSavePath(String s);

    void setZoom(int zoom);

    void setSendCloseBroad(boolean sendCloseBroad);

    void setReadPercent(float readPercent);

    void setOpenMode(int mode);

    void setClearBuffer(boolean clearBuffer);

    void setClearTrace(boolean clearTrace);
}
