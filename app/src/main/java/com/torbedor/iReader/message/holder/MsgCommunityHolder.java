package com.torbedor.iReader.message.holder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * An interaction message (a reply to the user in the community); shown as a message row.
 */
public class MsgCommunityHolder extends MsgNotificationHolder {

    public MsgCommunityHolder(Context context, BasePresenter presenter) {
        super(context, presenter);
    }
}
