/*
 * Wraps another OfficeOptions and forwards each call to it unchanged, returning openFile's result
 * as it is. OfficeManager stores one of these as its shared instance, wrapped around whichever
 * options it was given, so callers reach the real launcher through this layer.
 */
package com.torbedor.iReader.office;

public class DelegatingOfficeOptions implements OfficeOptions {
    /**
     * Every method forwards here. The wrapper keeps no option state of its own, so all settings
     * live in the delegate.
     */
    private final OfficeOptions delegate;

    public DelegatingOfficeOptions(OfficeOptions delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean openFile(String filePath) {
        // Success or failure of the launch comes entirely from the delegate.
        return delegate.openFile(filePath);
    }

    @Override
    public void setSendSaveBroad(boolean sendSaveBroad) {
        delegate.setSendSaveBroad(sendSaveBroad);
    }

    @Override
    public void setAutoJump(boolean autoJump) {
        delegate.setAutoJump(autoJump);
    }

    @Override
    public void setOffsetX(int offsetX) {
        delegate.setOffsetX(offsetX);
    }

    @Override
    public void setThirdPackage(String thirdPackage) {
        delegate.setThirdPackage(thirdPackage);
    }

    @Override
    public void setOffsetY(int offsetY) {
        delegate.setOffsetY(offsetY);
    }

    @Override
    public void setClearFile(boolean clearFile) {
        delegate.setClearFile(clearFile);
    }

    @Override
    public void setSavePath(String savePath) {
        delegate.setSavePath(savePath);
    }

    @Override
    public void setZoom(int zoom) {
        // The zoom value passes through untouched. Any scaling, such as WpsLauncher's division by
        // 100, happens in the delegate.
        delegate.setZoom(zoom);
    }

    @Override
    public void setSendCloseBroad(boolean sendCloseBroad) {
        delegate.setSendCloseBroad(sendCloseBroad);
    }

    @Override
    public void setReadPercent(float readPercent) {
        delegate.setReadPercent(readPercent);
    }


    @Override
    public void setOpenMode(int openMode) {
        delegate.setOpenMode(openMode);
    }

    @Override
    public void setClearBuffer(boolean clearBuffer) {
        delegate.setClearBuffer(clearBuffer);
    }

    @Override
    public void setClearTrace(boolean clearTrace) {
        delegate.setClearTrace(clearTrace);
    }
}
