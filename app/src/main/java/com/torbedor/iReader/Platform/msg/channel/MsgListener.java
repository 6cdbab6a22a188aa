package com.torbedor.iReader.Platform.msg.channel;

/** Hears the alarm of MsgScheduler: time to run the message tasks. */
public interface MsgListener {
    void onAlarm();
}
