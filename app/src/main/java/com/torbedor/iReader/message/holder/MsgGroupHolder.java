package com.torbedor.iReader.message.holder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * A message group's row (its name, its newest message; marked while it holds unread ones): a tap opens the group. Groups have no delete menu.
 */
public class MsgGroupHolder extends MsgNotificationHolder {

    public MsgGroupHolder(Context context, BasePresenter presenter) {
        super(context, presenter);
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }
}
