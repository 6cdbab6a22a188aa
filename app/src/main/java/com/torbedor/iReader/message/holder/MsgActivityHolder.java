package com.torbedor.iReader.message.holder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * An activity's message (a campaign's notice); shown as a message row.
 */
public class MsgActivityHolder extends MsgNotificationHolder {

    public MsgActivityHolder(Context context, BasePresenter presenter) {
        super(context, presenter);
    }
}
