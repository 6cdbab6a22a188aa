/*
 * Runs a started (unbound) service that shows the foreground notification for text-to-speech
 * playback. onStartCommand dispatches on the intent action. Show builds the tap intent, picks a
 * notification style, requests the book cover and posts. Update rewrites the title, message and
 * play/pause state of that notification. Clear stops the foreground state and the service.
 * updateNotification returns early until showNotification has set contentIntent and
 * notificationManager, so a show action must come first. The shouldShowNotification flag stops any
 * later update, including a cover callback, from posting again after a clear.
 */
package com.torbedor.iReader.read.Tts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.thirdplatform.push.PushChannel;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

public class TTSService extends Service {
	/**
	 * Notification id
	 */
	private static final int NOTIFICATION_ID = 7001001;

	/**
	 * TTS start action Tag
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.tts.shownotification";

	/**
	 * TTS discard Tag
	 */
	public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.tts.clearnotification";

	/**
	 * TTS update Tag
	 */
	public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.tts.updatenotification";
	/**
	 * TTS message Tag
	 */
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * TTS book name Tag
	 */
	public static final String EXTRA_TITLE = "title";

	/**
	 * Book cover local addresses Tag
	 */
	public static final String EXTRA_COVER_PATH = "coverpath";

	/**
	 * Book cover network address Tag
	 */
	public static final String EXTRA_COVER_URL = "coverurl";
	/**
	 * TTS Status Tag
	 */
	public static final String EXTRA_STATUS = "status";
	/**
	 * Values read from EXTRA_STATUS; a missing extra reads as 0, which matches neither constant
	 * and is treated as "not playing".
	 */
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_PAUSED = 3;

	/**
	 * Cleared by the clear action and set again by the show action; it gates every startForeground
	 * call in updateNotification.
	 */
	private boolean shouldShowNotification = true;

	/**
	 * Notification content
	 */
	private Notification notification;

	/**
	 * Tapping the notification fires this; null means no notification has been built yet, and
	 * updateNotification checks for that.
	 */
	private PendingIntent contentIntent;

	private NotificationManager notificationManager;

	/**
	 * The custom layout for the non-MediaStyle path; the cover callback writes the cover image
	 * into it.
	 */
	private RemoteViews remoteViews;

	/**
	 * Cached icon bitmaps, loaded lazily and reloaded only when null or recycled.
	 */
	private Bitmap playBitmap;
	private Bitmap pauseBitmap;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing foreground with true also removes the notification, so it does not outlive the
		// service.
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system can receive a null intent, which is ignored
		// here.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_SHOW_NOTIFICATION.equals(action)) {
				shouldShowNotification = true;
				String title = intent.getStringExtra(EXTRA_TITLE);
				String msg = intent.getStringExtra(EXTRA_MESSAGE);
				String coverPath = intent.getStringExtra(EXTRA_COVER_PATH);
				String coverURL = intent.getStringExtra(EXTRA_COVER_URL);
				int status = intent.getIntExtra(EXTRA_STATUS, 0);
				showNotification(msg, title, coverPath, coverURL, status);
			} else if (ACTION_UPDATE_NOTIFICATION.equals(action)) {
				String title = intent.getStringExtra(EXTRA_TITLE);
				String msg = intent.getStringExtra(EXTRA_MESSAGE);
				int status = intent.getIntExtra(EXTRA_STATUS, 0);
				updateNotification(msg, title, status);
			} else if (ACTION_CLEAR_NOTIFICATION.equals(action)) {
				clearNotification();
				shouldShowNotification = false;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Clear the Notification
	 */
	public void clearNotification() {
		// Exceptions from stopForeground are swallowed so that stopSelf still runs.
		try {
			stopForeground(true);
		} catch (Exception e) {
		}
		stopSelf();
	}

	public void updateNotification(String msg, String title, int status) {
		// Called before any show action, this does nothing rather than touch a null notification
		// or layout.
		if (notificationManager == null || contentIntent == null) {
			return;
		}
		// When isNotAboveMiui10() is false and the API level is N or higher, a platform MediaStyle
		// notification is rebuilt from scratch. Otherwise the existing custom layout is edited in
		// place and the same notification object is posted again.
		if (!AudioNotificationServiceBase.isNotAboveMiui10() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Notification.Builder builder = new Notification.Builder(this)
					.setVisibility(Notification.VISIBILITY_PUBLIC) // show on lock screen
					.setSmallIcon(Util.getNotificationIconId()).setContentTitle(title).setContentText(msg).setAutoCancel(false)
					.setOngoing(true).setContentIntent(contentIntent)
					.addAction(status == STATUS_PLAYING ? R.drawable.pause : R.drawable.play, status == STATUS_PLAYING ? "Pause" : "Play", PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0)).setColor(Color.parseColor("#FFFFFF"));
			// Notification.Builder.setChannelId exists only from API 26, hence the extra version
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(PushChannel.getChannelId(2));
			}
			notification = builder.build();
		} else {
			remoteViews.setTextViewText(R.id.tex_notification_titile, title);
			remoteViews.setTextViewText(R.id.tex_notification_msg, msg);
			// Playing shows the pause image and paused shows the play image; any other status
			// leaves the button image as it was.
			if (status == STATUS_PLAYING) {
				if (null == pauseBitmap || pauseBitmap.isRecycled()) {
					pauseBitmap = AudioNotificationServiceBase.loadBitmap(R.drawable.img_tts_notification_pause);
				}
				remoteViews.setImageViewBitmap(R.id.btn_notification_play, pauseBitmap);
			} else if (status == STATUS_PAUSED) {
				if (null == playBitmap || playBitmap.isRecycled()) {
					playBitmap = AudioNotificationServiceBase.loadBitmap(R.drawable.img_tts_notification_play);
				}
				remoteViews.setImageViewBitmap(R.id.btn_notification_play, playBitmap);
			}
		}
		// The flag check and startForeground run under the service's lock, so callers that lock
		// the service cannot interleave with this step.
		synchronized (this) {
			try {
				if (shouldShowNotification) {
					// Reusing NOTIFICATION_ID replaces the notification already shown instead of
					// adding a second one.
					startForeground(NOTIFICATION_ID, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNotification(String msg, String title, String coverPath, String coverURL, int status) {
		// The cover is requested at 48dp by 48dp, converted to pixels for this device.
		int width = Util.dipToPixel2(this, 48);
		int height = Util.dipToPixel2(this, 48);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, Activity_BookBrowser_TXT.class);
		// Intent flag, used to Activity be started in layers
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shows;
		// FLAG_IMMUTABLE keeps its intent from being altered by the receiver.
		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (!AudioNotificationServiceBase.isNotAboveMiui10() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Notification.Builder builder = new Notification.Builder(this)
					.setVisibility(Notification.VISIBILITY_PUBLIC) // show on lock screen
					.setSmallIcon(Util.getNotificationIconId()).setContentTitle(title).setContentText(msg).setAutoCancel(false)
					.setOngoing(true).setContentIntent(contentIntent)
					.addAction(R.drawable.pause, "Pause", PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0)).setColor(Color.parseColor("#FFFFFF"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(PushChannel.getChannelId(2));
			}
			notification = builder.build();
			// The layout is created in this branch too, although this builder does not use it, so
			// the cover callback's null check passes.
			remoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
		} else {
			remoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
			// In the custom layout, the play button sends the same broadcast as the MediaStyle
			// action.
			remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			// NotificationCompat accepts setChannelId on every API level, so no version check is
			// needed in this branch.
			notification = new NotificationCompat.Builder(this)
					.setSmallIcon(Util.getNotificationIconId())
					.setContentTitle(title)
					.setContentText(msg)
					.setContent(remoteViews)
					.setOngoing(true)
					.setAutoCancel(false)
					.setContentIntent(contentIntent)
					.setChannelId(PushChannel.getChannelId(2))
					.build();
			AudioNotificationServiceBase.applyViewTheme(remoteViews);
		}
		// Assigned after contentIntent and remoteViews, so updateNotification's readiness check
		// passes only once both exist.
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loader takes both the network URL and the local path. On error nothing happens and
		// the notification keeps its layout without a cover.
		VolleyLoader.getInstance().get(coverURL, coverPath, new ImageListener() {
			@Override
			public void onErrorResponse(ErrorVolley error) {
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {

				// A null or recycled bitmap is skipped, so a recycled image is never handed to the
				// notification.
				if (!BM.isRecycle(response.mBitmap) && remoteViews != null) {
					remoteViews.setImageViewBitmap(R.id.img_notification_cover, response.mBitmap);
					// The notification is posted again so the cover shows; this still respects
					// shouldShowNotification if a clear came first.
					updateNotification(msg, title, status);
				}
			}

		}, width, height);
		// The notification is posted at once without waiting for the cover; if the loader answers
		// immediately, it may already have been posted once with the cover.
		updateNotification(msg, title, status);
	}

}
