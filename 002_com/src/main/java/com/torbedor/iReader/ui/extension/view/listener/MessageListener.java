/*
 * Callback receiving a view, message text, an int code and payload.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

public interface MessageListener {
    void onMessage(View view,CharSequence msg,int what,Object obj);
}
