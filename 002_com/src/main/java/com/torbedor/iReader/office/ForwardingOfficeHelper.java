/*
 * Wraps another OfficeHelper and passes every call through unchanged, returning openFile's result
 * as is; OfficeManager.init installs it around the chosen implementation.
 */
package com.torbedor.iReader.office;

/**
 * @ Description 将所有调用转发给内部的OfficeHelper
 */
public class ForwardingOfficeHelper implements OfficeHelper {
    /**
     * Not null-checked, so a null helper makes the first call throw NullPointerException;
     * OfficeManager.init supplies a non-null one.
     */
    private final OfficeHelper helper;

    public ForwardingOfficeHelper(OfficeHelper helper) {
        this.helper = helper;
    }

    /**
     * Forwards the raw percent and leaves scaling to the wrapped helper; e.g. WpsIntentOpener
     * turns 150 into 1.5.
     */
    @Override
    public void setViewScale(int percent) {
        helper.setViewScale(percent);
    }

    @Override
    public void setSavePath(String savePath) {
        helper.setSavePath(savePath);
    }

    @Override
    public void setViewScrollY(int y) {
        helper.setViewScrollY(y);
    }

    @Override
    public void setViewScrollX(int x) {
        helper.setViewScrollX(x);
    }

    @Override
    public void setThirdPackage(String packageName) {
        helper.setThirdPackage(packageName);
    }

    @Override
    public void setAutoJump(boolean autoJump) {
        helper.setAutoJump(autoJump);
    }

    @Override
    public void setSendSaveBroad(boolean sendSaveBroad) {
        helper.setSendSaveBroad(sendSaveBroad);
    }

    /**
     * WpsIntentOpener reads the values stored by earlier setters when opening, so those calls must
     * come first.
     */
    @Override
    public boolean openFile(String path) {
        return helper.openFile(path);
    }

    @Override
    public void setClearBuffer(boolean clearBuffer) {
        helper.setClearBuffer(clearBuffer);
    }

    @Override
    public void setClearTrace(boolean clearTrace) {
        helper.setClearTrace(clearTrace);
    }

    @Override
    public void setSendCloseBroad(boolean sendCloseBroad) {
        helper.setSendCloseBroad(sendCloseBroad);
    }

    @Override
    public void setOpenMode(int openMode) {
        helper.setOpenMode(openMode);
    }

    @Override
    public void setViewProgress(float viewProgress) {
        helper.setViewProgress(viewProgress);
    }

    @Override
    public void setClearFile(boolean clearFile) {
        helper.setClearFile(clearFile);
    }
}
