/*
 * Holds the target package and activity names, along with the string keys WpsLauncher puts into
 * the launch bundle. getWpsPackage returns the same string as WPS_PACKAGE through a public method.
 */
package com.torbedor.iReader.office;

/**
 * des:常量封装
 */
public class WpsConstants {
    //wps包名
    public static String getWpsPackage() {
        return "cn.norvavio.moffice_eng";
    }

    protected static final String WPS_PACKAGE = "cn.norvavio.moffice_eng";
    protected static final String WPS_ACTIVITY = "cn.norvavio.moffice.documentmanager.PreStartActivity2";
    protected static final String KEY_OPEN_MODE = "OpenMode";
    protected static final String KEY_SEND_SAVE_BROAD = "SendSaveBroad";
    protected static final String KEY_SEND_CLOSE_BROAD = "SendCloseBroad";
    protected static final String KEY_THIRD_PACKAGE = "ThirdPackage";
    protected static final String KEY_CLEAR_BUFFER = "ClearBuffer";
    protected static final String KEY_CLEAR_TRACE = "ClearTrace";
    protected static final String KEY_CLEAR_FILE = "ClearFile";
    protected static final String KEY_AUTO_JUMP = "AutoJump";
    protected static final String KEY_SAVE_PATH = "SavePath";
    protected static final String KEY_CLOSE_FILE = "CloseFile";


    // 进度
    protected static final String KEY_VIEW_PROGRESS = "ViewProgress";
    // 比例
    protected static final String KEY_VIEW_SCALE = "ViewScale";
    // View Start Position X
    protected static final String KEY_VIEW_SCROLL_X = "ViewScrollX";
    // View Start Position Y
    protected static final String KEY_VIEW_SCROLL_Y = "ViewScrollY";
}
