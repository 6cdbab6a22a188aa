/*
 * Contract for configuring and launching an external document viewer: setters store launch
 * options, and openFile uses them and returns whether the launch succeeded.
 */
package com.torbedor.iReader.office;

/**
 * @ Description 用第三方应用打开文档时的参数设置接口
 */
public interface OfficeHelper {


    /**
     * Mode constants for setOpenMode; WpsIntentOpener maps unknown values to the same name as
     * MODE_NORMAL.
     */
    int MODE_NORMAL = 0;
    /**
     * 只读模式
     */
    int MODE_READ_ONLY = 1;
    /**
     * 阅读模式
     */
    int MODE_READ_MODE = 2;
    /**
     * 只保存
     */
    int MODE_SAVE_ONLY = 3;

    void setSendSaveBroad(boolean sendSaveBroad);

    void setSendCloseBroad(boolean sendCloseBroad);

    void setThirdPackage(String packageName);

    void setOpenMode(int openMode);

    void setViewProgress(float percent);

    void setClearTrace(boolean clearTrace);

    void setClearBuffer(boolean clearBuffer);

    void setClearFile(boolean clearFile);

    void setAutoJump(boolean autoJump);

    void setSavePath(String savePath);

    /**
     * Takes a percent, e.g. 100, which WpsIntentOpener turns into a scale of 1.0.
     */
    void setViewScale(int percent);

    void setViewScrollX(int x);

    void setViewScrollY(int y);

    boolean openFile(String filePath);
}
