/*
 * Passes the finished gender choice from Select2Fragment on as a Handler message, with the
 * preference value as obj. Nothing is sent unless the view is still attached. The fragment's
 * handler is used first, with the app's current handler as fallback, and if neither exists the
 * choice is dropped.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class Select2Presenter extends FragmentPresenter<Select2Fragment> {

    public Select2Presenter(Select2Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void sendPreferenceComplete(int preference) {
        LOG.E("common_reyun_Select", "选男女结束了");
        if (isViewAttached()) {
            LOG.E("common_reyun_Select", "getHandler to sendMessage");
            Handler handler = mView.getHandler();
            if (handler == null) {
                handler = APP.getCurrHandler();
            }
            if (handler != null) {
                // Message.obtain takes a message from the shared pool, and the int preference is
                // boxed into obj.
                Message message = Message.obtain();
                // MSG_NEW_USER_PREFERENCE_COMPLETE
                message.what = 920020;
                message.obj = preference;
                LOG.E("common_reyun_Select", "sendMessage "+"MSG_NEW_USER_PREFERENCE_COMPLETE");
                handler.sendMessage(message);
            }
        }
    }
}
