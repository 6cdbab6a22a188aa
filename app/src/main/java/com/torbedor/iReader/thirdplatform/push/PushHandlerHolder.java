package com.torbedor.iReader.thirdplatform.push;

import com.umeng.message.UmengMessageHandler;

/** The one handler that the Umeng push SDK hands its messages to. */
public class PushHandlerHolder {
    private static final UmengMessageHandler sHandler = new UmengMessageHandler();

    public static UmengMessageHandler getMessageHandler() {
        return sHandler;
    }
}
