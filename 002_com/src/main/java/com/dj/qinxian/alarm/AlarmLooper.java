/*
 * Runs a process-wide periodic tick with AlarmManager and passes each tick to registered
 * listeners. getInstance lazily builds the single instance, creating the broadcast PendingIntent
 * and registering a receiver for ACTION_ALARM on the application context; scheduleAlarm must then
 * be called to arm the first alarm. On KitKat and later each alarm is a one-shot setExact, so the
 * receiver re-arms it on every delivery before notifying; older versions use setRepeating.
 * Registration and notification share the lock object, and notification iterates a copy so
 * listeners may add or remove themselves during a callback.
 */
package com.dj.qinxian.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

public class AlarmLooper{

	public static final String ACTION_ALARM = "com.torbedor.iReader.AlarmLooper";
	private static volatile AlarmLooper instance = null;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private Object lock = new Object();
	private List<OnAlarmLoopListener> listeners = new ArrayList<OnAlarmLoopListener>();

	/**
	 * interval = 15 * 60 * 1000;,15 分钟
	 */
	private long interval = 15 * 60 * 1000;
	/**
	 * 收到时钟信号后的事件通告
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.I("LOG", "----onReceive-----");
			// Re-arming before notifying keeps the loop going even if a listener throws.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// setExact 只触发一次，需要重新设置
				scheduleAlarm();
			}
			notifyListeners();
		}
	};

	private void registerReceiver2() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(AlarmLooper.ACTION_ALARM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED accepts only
				// broadcasts sent by this app.
				APP.getAppContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				APP.getAppContext().registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AlarmLooper() {
	}

	private void setupAlarm(){
		alarmManager = (AlarmManager) APP.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_ALARM);
		// The same action and request code 0 yield a matching PendingIntent, so cancel in release
		// targets the scheduled alarm.
		pendingIntent = PendingIntent.getBroadcast(APP.getAppContext(), 0,
				intent, PendingIntent.FLAG_IMMUTABLE);

		registerReceiver2();
	}

	public synchronized static boolean isCreated() {
		return instance != null;
	}

	public static AlarmLooper getInstance() {
		if (instance == null) {
			synchronized (AlarmLooper.class) {
				// Double-checked locking on the volatile field; setupAlarm finishes before the
				// instance is published, so other threads never see it without its alarm and
				// receiver.
				if (instance == null) {
					AlarmLooper looper = new AlarmLooper();
					looper.setupAlarm();
					instance = looper;
				}
			}
		}
		return instance;
	}

	public void clearListeners() {
		synchronized (lock) {
			if (listeners != null) {
				listeners.clear();
			}
		}
	}

	public void removeListener(OnAlarmLoopListener listener) {
		if (listener == null) {
			throw new NullPointerException("OnAlarmLoopListener 不能为 null");
		}
		synchronized (lock) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	public synchronized void release() {
		try {
			APP.getAppContext().unregisterReceiver(receiver);
			if (alarmManager != null && pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}
		} catch (Throwable e) {
			// 忽略异常
		}
	}

	public void notifyListeners() {
		List<OnAlarmLoopListener> snapshot;
		synchronized (lock) {
			snapshot = new ArrayList<OnAlarmLoopListener>(listeners);
		}
		// 没有内容就不要轮询浪费资源了
		if (snapshot.size() == 0) {
			return;
		}

		for (OnAlarmLoopListener listener : snapshot) {
			if (listener != null) {
				listener.onAlarm();
			}
		}
	}

	public void addListener(final OnAlarmLoopListener listener) {
		if (listener == null) {
			throw new NullPointerException("OnAlarmLoopListener 不能为 null");
		}
		synchronized (lock) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public AlarmLooper setInterval(long interval){
		this.interval =  interval;
		// The new interval applies from the next scheduleAlarm call; an already set repeating
		// alarm on older versions keeps its old period until rescheduled.
		return instance;
	}

	public void scheduleAlarm() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 适配 API 19,4.4以后的版本
			try {
				// ELAPSED_REALTIME does not wake the device, so a tick due during sleep is
				// delivered on the next wake; with the default 15 minutes it fires no sooner than
				// 900000 ms after this call.
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime() + interval, pendingIntent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + 1000, interval, pendingIntent);
		}
	}

	public synchronized void unregisterReceiver2() {
		try {
			APP.getAppContext().unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		receiver = null;
	}

	/**
	 * Counterpart to release: registers the receiver again and arms the next alarm.
	 */
	public synchronized void restart() {
		registerReceiver2();
		scheduleAlarm();
	}

	public interface OnAlarmLoopListener {
		void onAlarm();
	}
}
