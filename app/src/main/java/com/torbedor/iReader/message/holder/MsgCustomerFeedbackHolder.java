package com.torbedor.iReader.message.holder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * A general message (customer service's answer to feedback); shown as a message row.
 */
public class MsgCustomerFeedbackHolder extends MsgNotificationHolder {

    public MsgCustomerFeedbackHolder(Context context, BasePresenter presenter) {
        super(context, presenter);
    }
}
