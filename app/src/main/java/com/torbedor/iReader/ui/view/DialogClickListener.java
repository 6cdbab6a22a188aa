package com.torbedor.iReader.ui.view;

import android.view.View;

/** The buttons of a dialog content view: close, left and right. */
public interface DialogClickListener {
    void onClickClose(View view);

    void onClickLeftBtn(View view);

    void onClickRightBtn(View view);
}
