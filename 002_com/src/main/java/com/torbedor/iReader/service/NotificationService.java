/*
 * Runs a background service that owns a NoticeController and a receiver registered at runtime for
 * notice broadcasts. Add, remove and clear broadcasts go straight to the NoticeManager singleton,
 * keyed by the integer "Action" extra. A notify-start broadcast instead queues a handler message
 * after a random delay, and that message calls the controller's handleNotifyStart. The controller
 * is created and started in onCreate, and the handler creates it again if it is null when the
 * message arrives.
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
	public  static final String ACTION_NOTIFY_START ="action_notify_start";

	private NoticeController noticeController;
	private NoticeReceiver  noticeReceiver;

	/**
	 * The only message code used. onDestroy removes any pending message with it, so
	 * handleNotifyStart does not run after the service is gone.
	 */
	private final int  messageWhat = 1;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, which is
	 * the main thread, so the controller is driven there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == messageWhat)
			{
				if(noticeController == null )
				{
					initController();
				}

				noticeController.handleNotifyStart();
			}
		}
	};


	/**
	 * The crash handler and Device are set up before the controller is built. The controller gets
	 * the application context and the system notification manager.
	 */
	private void initController()
	{
		CrashHandler.getInstance().init(this,true) ;
		Device.init();
		noticeController = new NoticeController(this.getApplicationContext());
		noticeController.setNotificationManager((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE));
	}

	private IntentFilter createIntentFilter()
	{
		IntentFilter filter= new IntentFilter();
		filter.addAction("com.torbedor.iReader.service.notice.add");
		filter.addAction("com.torbedor.iReader.service.notice.remove");
		filter.addAction("com.torbedor.iReader.service.notice.clear");
		filter.addAction("INTENT_NOTICE_ITEM");
		filter.addAction(ACTION_NOTIFY_START);
		return filter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		noticeReceiver = new NoticeReceiver();
		// Only broadcasts from this app reach it: from API 33 the receiver is not exported, before
		// that the sender must hold this app's signature permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(noticeReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(noticeReceiver, createIntentFilter(),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// Runs after the receiver is registered, so a broadcast that arrives early still finds the
		// handler ready, and the handler creates the controller if it is missing.
		initController();
		noticeController.start();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Unregisters first so no new notify-start can queue a message after the pending ones are
		// removed.
		unregisterReceiver(noticeReceiver);
		handler.removeMessages(messageWhat);
		super.onDestroy();
		LOG.I("LOG", "---------onDestroy----------");
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	private class NoticeReceiver extends BroadcastReceiver 
	{
		/**
		 * Created on the first notify-start broadcast and reused after that.
		 */
		private Random random;

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent==null)
                {
                    return;
                }
                String action = intent.getAction();

                if (action.equals("com.torbedor.iReader.service.notice.add"))
                {
                    Bundle bundle = intent.getExtras();
                    int actionTag = bundle.getInt("Action");
                    // "Action" is the integer tag the notice is stored under, and "Serializable"
                    // carries the NotificationItem itself.
                    NotificationItem item = (NotificationItem) bundle.getSerializable("Serializable");
                    NoticeManager.getInstance().addNotice(actionTag, item);
                }
                else if (action.equals("com.torbedor.iReader.service.notice.clear"))
                {
                    NoticeManager.getInstance().clearNotices();
                }
                else if (action.equals("com.torbedor.iReader.service.notice.remove"))
                {
                    Bundle bundle = intent.getExtras();
                     int actionTag = bundle.getInt("Action");
                    NoticeManager.getInstance().removeNotice(actionTag);
                } else if (action.equals(ACTION_NOTIFY_START)) {
                    if (random == null)
                    {
                        random = new Random();
                    }
                    // random delay of 1 to 58 seconds
                    int interval = (random.nextInt(58) + 1)* 1000;
                    // Worked example: nextInt returning 0 gives 1000 ms, and 57 gives 58000 ms.
                    // Earlier messages are not removed, so two broadcasts in a row queue two
                    // calls.
                    handler.sendEmptyMessageDelayed(messageWhat, interval);
                }

            }
	}
}
