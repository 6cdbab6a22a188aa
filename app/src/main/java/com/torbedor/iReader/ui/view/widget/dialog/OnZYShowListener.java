package com.torbedor.iReader.ui.view.widget.dialog;

/** Called around {@link ZYDialog#show()}. */
public interface OnZYShowListener {
    void onBeforeShow(ZYDialog dialog);

    void onAfterShow(ZYDialog dialog);
}
