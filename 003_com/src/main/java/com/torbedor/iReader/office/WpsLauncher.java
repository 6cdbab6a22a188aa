/*
 * Builds and sends an explicit ACTION_VIEW intent that opens one local file in the external viewer
 * named by WpsConstants. The setters only record values in fields. openFile turns them into a
 * Bundle of extras keyed by WpsConstants, attaches the file as a content or file URI, and starts
 * the activity. It returns false when the file is missing, no URI can be built, or no activity
 * handles the intent, and true once the start call returns.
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

public class WpsLauncher implements OfficeOptions {
    private final Context context;

    private int openMode = MODE_NORMAL;
    private boolean sendSaveBroad = false;
    private boolean sendCloseBroad = false;
    private String thirdPackage = "";
    private boolean clearBuffer = false;
    private boolean clearTrace = false;
    private boolean clearFile = false;
    private float readPercent = 0;
    private boolean autoJump = false;
    private String savePath = "";
    /**
     * Scale factor, not a percentage: setZoom stores its argument divided by 100.
     */
    private float zoom = 1.0f;
    private int offsetX = 0;
    private int offsetY = 0;
    private String filePath = "";


    public WpsLauncher(Context context) {
        this.context = context;
    }

    @Override
    public boolean openFile(String filePath) {
        this.filePath = filePath;
        File file = new File(this.filePath);
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // The int mode is sent as a name string; see openModeName for the mapping.
        data.putString(WpsConstants.KEY_OPEN_MODE, openModeName(openMode));
        data.putBoolean(WpsConstants.KEY_SEND_SAVE_BROAD, sendSaveBroad);
        data.putBoolean(WpsConstants.KEY_SEND_CLOSE_BROAD, sendCloseBroad);
        data.putString(WpsConstants.KEY_THIRD_PACKAGE, thirdPackage);
        data.putBoolean(WpsConstants.KEY_CLEAR_BUFFER, clearBuffer);
        data.putBoolean(WpsConstants.KEY_CLEAR_TRACE, clearTrace);
        data.putBoolean(WpsConstants.KEY_CLEAR_FILE, clearFile);
        data.putBoolean(WpsConstants.KEY_AUTO_JUMP, autoJump);
        data.putFloat(WpsConstants.KEY_VIEW_PROGRESS, readPercent);
        data.putFloat(WpsConstants.KEY_VIEW_SCALE, zoom);
        data.putInt(WpsConstants.KEY_VIEW_SCROLL_X, offsetX);
        data.putInt(WpsConstants.KEY_VIEW_SCROLL_Y, offsetY);
        // The save-path extra is left out entirely when savePath is null or empty.
        if (!TextUtils.isEmpty(savePath)) {
            data.putString(WpsConstants.KEY_SAVE_PATH, savePath);
        }
        // Needed when the fallback below starts the activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        //在相应的包名和activity下跳转wps
        intent.setClassName(WpsConstants.WPS_PACKAGE, WpsConstants.WPS_ACTIVITY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                Uri uri = FileProvider.getUriForFile(context, "com.dj.guaman.provider", file);
                intent.setData(uri);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            intent.setData(Uri.fromFile(file));
        }

        intent.putExtras(data);

        try {
            // With a current activity, the launch uses startActivityForResult with a fixed request
            // code. Otherwise it falls back to the stored context.
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivityForResult(intent, 8464);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void setSendSaveBroad(boolean sendSaveBroad) {
        this.sendSaveBroad = sendSaveBroad;
    }

    @Override
    public void setAutoJump(boolean autoJump) {
        this.autoJump = autoJump;
    }

    @Override
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void setThirdPackage(String thirdPackage) {
        this.thirdPackage = thirdPackage;
    }

    @Override
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void setClearFile(boolean clearFile) {
        this.clearFile = clearFile;
    }

    @Override
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void setZoom(int zoom) {
        // Dividing by 100.0f keeps the fraction: 150 becomes 1.5f and 75 becomes 0.75f.
        this.zoom = zoom / 100.0f;
    }

    @Override
    public void setSendCloseBroad(boolean sendCloseBroad) {
        this.sendCloseBroad = sendCloseBroad;
    }

    @Override
    public void setReadPercent(float readPercent) {
        this.readPercent = readPercent;
    }

    @Override
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    @Override
    public void setClearBuffer(boolean clearBuffer) {
        this.clearBuffer = clearBuffer;
    }

    @Override
    public void setClearTrace(boolean clearTrace) {
        this.clearTrace = clearTrace;
    }

    private String openModeName(int mode) {
        // Unknown mode values fall into the default branch and are sent as "Normal".
        switch (mode) {
            case OfficeOptions.MODE_READ_MODE:
                return "ReadMode";
            case OfficeOptions.MODE_READ_ONLY:
                return "ReadOnly";
            case OfficeOptions.MODE_SAVE_ONLY:
                return "SaveOnly";
            case OfficeOptions.MODE_NORMAL:
            default:
                return "Normal";

        }
    }

}
