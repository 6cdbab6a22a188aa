/*
 * Launches a document in an external viewer through an explicit ACTION_VIEW intent. Setters only
 * store launch options in fields. openFile then copies them into a Bundle, attaches the file as a
 * URI and starts the activity, so options must be set before openFile and carry over to later
 * calls on the same instance.
 */
package com.torbedor.iReader.office;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * @ Description 通过Intent用WPS打开文档
 */
public class WpsIntentOpener implements OfficeHelper {
    /**
     * Used to build the FileProvider URI and to start the activity when no current activity
     * exists.
     */
    private final Context appContext;

    public WpsIntentOpener(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 打开模式，取值为 MODE_NORMAL、MODE_READ_ONLY、MODE_READ_MODE、MODE_SAVE_ONLY
     */
    private int openMode = MODE_NORMAL;

    /**
     * 点击保存按钮，wps文档保存到本地后是否发送广播
     */
    private boolean sendSaveBroad = false;

    /**
     * 关闭文档或者activity时是否发送广播
     */
    private boolean sendCloseBroad = false;

    /**
     * 调用方应用的包名
     */
    private String thirdPackage = "";

    /**
     * 关闭WPS时清除浮动框和输入法缓存
     */
    private boolean clearBuffer = false;

    /**
     * 关闭WPS时，是否清理记录
     */
    private boolean clearTrace = false;

    /**
     * 关闭WPS时，是否删除文件
     */
    private boolean clearFile = false;

    /**
     * 文档上次浏览位置
     */
    private float viewProgress = 0;

    /**
     * 自动跳转到文档上次浏览的位置
     */
    private boolean autoJump = false;

    /**
     * 指定WPS保存的路径，为空时不传
     */
    private String savePath = "";

    /**
     * 初始缩放比例
     */
    private float viewScale = 1;

    /**
     * x轴偏移量
     */
    private int viewScrollX = 0;

    /**
     * y轴偏移量
     */
    private int viewScrollY = 0;

    /**
     * 文件路径
     */
    private String filePath = "";

    /**
     * @param sendSaveBroad wps文档保存到本地后是否发送广播
     * @see #sendSaveBroad
     */
    @Override
    public void setSendSaveBroad(boolean sendSaveBroad) {
        this.sendSaveBroad = sendSaveBroad;
    }

    /**
     * @param sendCloseBroad 关闭文档或者activity时是否发送广播
     * @see #sendCloseBroad
     */
    @Override
    public void setSendCloseBroad(boolean sendCloseBroad) {
        this.sendCloseBroad = sendCloseBroad;
    }

    /**
     * @param packageName 调用方应用的包名
     * @see #thirdPackage
     */
    @Override
    public void setThirdPackage(String packageName) {
        this.thirdPackage = packageName;
    }

    /**
     * @param openMode 设置打开模式
     * @see #MODE_NORMAL
     * @see #MODE_READ_ONLY
     * @see #MODE_READ_MODE
     * @see #MODE_SAVE_ONLY
     * @see #openMode
     */
    @Override
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    /**
     * @param viewProgress 设置打开文件的上次浏览位置
     * @see #viewProgress
     */
    @Override
    public void setViewProgress(float viewProgress) {
        this.viewProgress = viewProgress;
    }

    /**
     * @param clearBuffer 关闭WPS时清除浮动框和输入法缓存
     * @see #clearBuffer
     */
    @Override
    public void setClearBuffer(boolean clearBuffer) {
        this.clearBuffer = clearBuffer;
    }

    /**
     * @param clearTrace 关闭WPS时是否清理记录
     * @see #clearTrace
     */
    @Override
    public void setClearTrace(boolean clearTrace) {
        this.clearTrace = clearTrace;
    }

    @Override
    public void setClearFile(boolean clearFile) {
        this.clearFile = clearFile;
    }

    /**
     * @param autoJump 设置自动跳转到文档上次浏览的位置
     * @see #autoJump
     */
    @Override
    public void setAutoJump(boolean autoJump) {
        this.autoJump = autoJump;
    }

    /**
     * @param savePath 指定wps的存储路径
     * @see #savePath
     */
    @Override
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * @param percent 初始缩放百分比
     * @see #viewScale
     */
    @Override
    public void setViewScale(int percent) {
        // Stored as a factor: 150 becomes 1.5f and 100 becomes 1.0f, matching the default of 1.
        this.viewScale = percent / 100f;
    }

    @Override
    public void setViewScrollX(int x) {
        this.viewScrollX = x;
    }

    @Override
    public void setViewScrollY(int y) {
        this.viewScrollY = y;
    }

    @Override
    public boolean openFile(String path) {
        // Remembered even when the file turns out not to exist.
        this.filePath = path;
        File file = new File(filePath);
        // A missing file returns false before any intent is built.
        if (!file.exists()) {
            return false;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The mode goes out as a name, not as the int; see toModeName.
        bundle.putString(WpsConstants.KEY_OPEN_MODE, toModeName(openMode));
        bundle.putBoolean(WpsConstants.KEY_SEND_SAVE_BROAD, sendSaveBroad);
        bundle.putBoolean(WpsConstants.KEY_SEND_CLOSE_BROAD, sendCloseBroad);
        bundle.putString(WpsConstants.KEY_THIRD_PACKAGE, thirdPackage);
        bundle.putBoolean(WpsConstants.KEY_CLEAR_BUFFER, clearBuffer);
        bundle.putBoolean(WpsConstants.KEY_CLEAR_TRACE, clearTrace);
        bundle.putBoolean(WpsConstants.KEY_CLEAR_FILE, clearFile);

        bundle.putBoolean(WpsConstants.KEY_AUTO_JUMP, autoJump);
        bundle.putFloat(WpsConstants.KEY_VIEW_PROGRESS, viewProgress);
        bundle.putFloat(WpsConstants.KEY_VIEW_SCALE, viewScale);
        bundle.putInt(WpsConstants.KEY_VIEW_SCROLL_X, viewScrollX);
        bundle.putInt(WpsConstants.KEY_VIEW_SCROLL_Y, viewScrollY);
        // An empty or null save path is left out of the Bundle entirely.
        if (!TextUtils.isEmpty(savePath)) {
            bundle.putString(WpsConstants.KEY_SAVE_PATH, savePath);

        }
        // NEW_TASK is required when the fallback start uses the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // An explicit component, so only the viewer's activity can receive the intent.
        intent.setClassName(WpsConstants.PACKAGE_NAME, WpsConstants.ACTIVITY_CLASS_NAME);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths, and that case is reported as a false return.
                Uri contentUri = FileProvider.getUriForFile(appContext, "com.dj.qinxian.provider", file);
                intent.setData(contentUri);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            intent.setData(Uri.fromFile(file));
        }
        intent.putExtras(bundle);
        try {
            // With a current activity, the launch goes through startActivityForResult so a result
            // can come back to it; otherwise the application context starts it without a result.
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivityForResult(intent, 8464);
            } else {
                appContext.startActivity(intent);
            }
            // True means the activity was started, not that the document opened.
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps mode ints to the names sent in the Bundle; e.g. 2 becomes "ReadMode", and any unlisted
     * value such as 7 becomes "Normal".
     */
    private String toModeName(int openMode) {
        switch (openMode) {
            case MODE_READ_ONLY:
                return "ReadOnly";
            case MODE_READ_MODE:
                return "ReadMode";
            case MODE_SAVE_ONLY:
                return "SaveOnly";
            case MODE_NORMAL:
            default:
                return "Normal";

        }
    }


}
