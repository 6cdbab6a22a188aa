/*
 * Runs a background service that relays notice broadcasts to NotificationQueue and drives a
 * NoticeManager. onCreate registers a non-exported receiver, builds the manager and starts it; the
 * receiver adds, removes or clears queue entries by group code, and ACTION_NOTIFY_START schedules
 * a manager refresh on the handler after a random delay. onDestroy unregisters the receiver and
 * drops pending refreshes.
 */
package com.torbedor.iReader.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;

import java.util.Random;

public class NotificationService extends Service {
    /**
     * Schedules a delayed refresh rather than refreshing at once.
     */
    public static final String ACTION_NOTIFY_START =
            "action_notify_start";
    private final int startMessageWhat = 1;

    private NoticeManager noticeManager;
    private NoticeReceiver noticeReceiver;

    private IntentFilter createNoticeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.service.notice.add");
        intentFilter.addAction("com.torbedor.iReader.service.notice.remove");
        intentFilter.addAction("com.torbedor.iReader.service.notice.clear");
        intentFilter.addAction("INTENT_NOTICE_ITEM");
        intentFilter.addAction(ACTION_NOTIFY_START);
        return intentFilter;
    }

    /**
     * Sets up CrashHandler and Device before creating the manager and handing it the system
     * NotificationManager; called from onCreate and again by the handler if the manager is null.
     */
    private void initNoticeManager() {
        CrashHandler.getInstance().init(this, true);
        Device.init();
        noticeManager = new NoticeManager(getApplicationContext());
        noticeManager.init((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    }


    /**
     * Handler() with no looper binds to the creating thread, the main thread where services are
     * created, so refresh runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case startMessageWhat:
                    if (noticeManager == null) {
                        initNoticeManager();
                    }
                    noticeManager.refresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        noticeReceiver = new NoticeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noticeReceiver, createNoticeFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 only senders holding this app's signature permission reach it.
            registerReceiver(noticeReceiver, createNoticeFilter(),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        initNoticeManager();
        noticeManager.start();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(noticeReceiver);
        // Pending refreshes would otherwise still fire after the service is gone.
        handler.removeMessages(startMessageWhat);
        super.onDestroy();
        LOG.I("LOG", "---------onDestroy----------");
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class NoticeReceiver extends BroadcastReceiver {
        private Random random;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("com.torbedor.iReader.service.notice.add")) {
                // Extras carry an int group code under "Action", and add also takes a
                // NotificationItem from the "Serializable" extra; getInt yields 0 when the key is
                // absent.
                Bundle bundle = intent.getExtras();
                int code = bundle.getInt("Action");
                NotificationItem noticeItem = (NotificationItem) bundle.getSerializable("Serializable");
                NotificationQueue.getInstance().addItem(code, noticeItem);
            } else if (action.equals("com.torbedor.iReader.service.notice.clear")) {
                NotificationQueue.getInstance().clearAll();
            } else if (action.equals("com.torbedor.iReader.service.notice.remove")) {
                Bundle bundle = intent.getExtras();
                int code = bundle.getInt("Action");
                NotificationQueue.getInstance().removeGroup(code);
            } else if (action.equals(ACTION_NOTIFY_START)) {
                if (random == null) {
                    random = new Random();
                }
                // nextInt(58) gives 0 to 57, so the delay is 1 to 58 seconds: 0 gives 1000 ms, 57
                // gives 58000 ms. Each broadcast queues its own message, so several may refresh.
                handler.sendEmptyMessageDelayed(startMessageWhat, (random.nextInt(58) + 1) * 1000);
            }
        }
    }

}
