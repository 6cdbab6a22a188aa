/*
 * Reacts to any broadcast it receives by logging and calling MsgReporter's disable; it does not
 * read the intent or the context.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.tools.LOG;

public class BroadcastReceiverRate extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.I("LOG", "----onReceive-----");
        MsgReporter.getInstance().disable();
    }

}
