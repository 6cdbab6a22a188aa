package com.torbedor.iReader.message.holder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * The header row of a read list; shown as a message row.
 */
public class MsgReadHeaderHolder extends MsgNotificationHolder {

    public MsgReadHeaderHolder(Context context, BasePresenter presenter) {
        super(context, presenter);
    }
}
