/*
 * Constants naming the external viewer's package, its launch activity and the extra keys that
 * WpsIntentOpener puts in its launch Bundle.
 */
package com.torbedor.iReader.office;

/**
 * @ Description WPS的包名、activity名及启动参数的键
 */
public class WpsConstants {
    /**
     * Package and activity together form the explicit component set on the launch intent.
     */
    protected static final String PACKAGE_NAME = "cn.norvavio.moffice_eng";
    protected static final String ACTIVITY_CLASS_NAME = "cn.norvavio.moffice.documentmanager.PreStartActivity2";

    /**
     * Each key is the Bundle extra name that openFile writes for the matching setter value.
     */
    protected static final String KEY_OPEN_MODE = "OpenMode";
    protected static final String KEY_SEND_CLOSE_BROAD = "SendCloseBroad";
    protected static final String KEY_THIRD_PACKAGE = "ThirdPackage";
    protected static final String KEY_CLEAR_BUFFER = "ClearBuffer";
    protected static final String KEY_CLEAR_TRACE = "ClearTrace";
    protected static final String KEY_CLEAR_FILE = "ClearFile";
    protected static final String KEY_SEND_SAVE_BROAD = "SendSaveBroad";
    protected static final String KEY_VIEW_PROGRESS = "ViewProgress";
    protected static final String KEY_AUTO_JUMP = "AutoJump";
    protected static final String KEY_SAVE_PATH = "SavePath";
    protected static final String KEY_VIEW_SCALE = "ViewScale";
    protected static final String KEY_VIEW_SCROLL_X = "ViewScrollX";
    protected static final String KEY_VIEW_SCROLL_Y = "ViewScrollY";
    protected static final String KEY_CLOSE_FILE = "CloseFile";

    /**
     * Public accessor, because the constant itself is only visible within the package and to
     * subclasses.
     */
    public static String getPackageName() {
        return PACKAGE_NAME;
    }
}
