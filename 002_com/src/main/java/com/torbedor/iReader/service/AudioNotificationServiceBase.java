/*
 * Keeps a foreground media-control notification alive for an audio player, with concrete
 * subclasses supplying the intent action strings, the activity to open and a player type number.
 * onStartCommand dispatches on the incoming action: the start action builds the notification
 * through showNotification, the status action redraws the play/pause control through
 * updateNotification, and the stop, pause and foreground actions drop or restore the foreground
 * state. There are two rendering paths: a platform MediaStyle notification with Action buttons, or
 * custom RemoteViews layouts whose cover image loads asynchronously. Static fields such as
 * currentType, lastSource and lastForegroundState are shared by every subclass, and
 * startForeground is only called by the subclass whose type matches currentType. A server-side
 * config, requested on the first show and again after a network error, can add an extra button.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.oaid.utils.OAIDRom;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.ui.EventActivity;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.thirdplatform.push.PushChannel;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Extra keys read from start and status intents; when absent, KEY_HAS_PRE and KEY_HAS_NEXT
     * default to true and KEY_STATUS defaults to 0.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_COVER_PATH = "coverpath";
    public static final String KEY_COVER_URL = "coverurl";
    public static final String KEY_STATUS = "status";
    public static final String KEY_HAS_PRE = "hasPre";
    public static final String KEY_HAS_NEXT = "hasNext";
    /**
     * Type of the subclass that most recently handled a start action, shared by all subclasses and
     * -1 until the first start; every startForeground call is gated on it matching
     * getCurrentType().
     */
    private static int currentType = -1;
    /**
     * Overwritten with the starting subclass's stop action string on each start, after the
     * previous value has been read.
     */
    private static String lastSource;
    private static final int NO_STATUS = -1;
    /**
     * Cleared by the stop and pause actions; while false, updateNotification and bindButton return
     * at once, and the next start re-arms pendingBookTrack.
     */
    private boolean serviceActive = true;
    /**
     * Last status received, replayed by the cover callback and by onConfigurationChanged to force
     * a redraw.
     */
    private int lastStatus = NO_STATUS;
    private NotificationManager notificationManager;
    private Notification notification;
    private AlarmManager alarmManager;
    private PendingIntent contentIntent;
    private RemoteViews remoteViews;
    private RemoteViews smallRemoteViews;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Playing state last drawn; updateNotification skips an unforced redraw when it is unchanged.
     * Each start resets it to false.
     */
    private boolean playing;
    private static final int NOTIFICATION_ID = 7001001;
    /**
     * Action buttons are built lazily on API 24 and above and then reused; each create method
     * returns null on older versions.
     */
    private Notification.Action playAction;
    private Notification.Action pauseAction;
    private Notification.Action preAction;
    private Notification.Action nextAction;
    private Notification.Action closeAction;
    /**
     * True until the first showNotification requests the config; the request's error path sets it
     * back so that the next show retries.
     */
    private boolean firstRun = true;
    /**
     * Last config passed to bindButton, stored even when binding exits early, so later shows can
     * rebind it.
     */
    private JSONObject notificationJson;
    private static int titleColor;
    private static int messageColor;
    /**
     * Type that last called startForeground, reset to NO_STATUS only by that same type in
     * stopForegroundNotification.
     */
    public static int lastForegroundState = NO_STATUS;
    /**
     * Whether the book impression event is still owed; showNotification sends it once and clears
     * it, and a start that follows a stop or pause sets it again.
     */
    private boolean pendingBookTrack = true;
    /**
     * Result of the device model check, refreshed by each theme call and read by
     * createTextColorList.
     */
    private static boolean oppoA33Flag;

    // 禁用/启用按钮透明度
    private int disabledAlpha = 60;
    /**
     * Alpha values on the 0–255 scale for the previous and next icons on the RemoteViews path; 60
     * dims a button when its hasPre or hasNext flag is false.
     */
    private int enabledAlpha = 255;
    /**
     * Last hasPre and hasNext values, reused when a configuration change forces a redraw.
     */
    private boolean hasPreEnabled = true;
    private boolean hasNextEnabled = true;

    /**
     * Subclass hooks: broadcast action suffixes that get prefixed with the package name when
     * PendingIntents are built, the activity the notification opens, the type number compared with
     * currentType, and the service actions matched in onStartCommand.
     */
    public abstract String getCloseAction();

    public abstract int getCurrentType();

    public abstract String getPreAction();

    public abstract String getNextAction();

    public abstract String getPlayAction();

    public abstract Class getActivityClass();

    public abstract String getStatusAction();

    public abstract String getPauseAction();

    public abstract String getForegroundAction();

    public abstract String getStartAction();

    public abstract String getStopAction();

    /**
     * Redraws the play/pause control and re-posts the notification through startForeground. It
     * returns early before showNotification has built everything, after a stop or pause, and when
     * the playing state is unchanged and force is false; for example, two status intents in a row
     * with status 3 redraw only once. hasPre and hasNext are stored only when the method gets past
     * these checks.
     */
    private void updateNotification(int status, boolean force, boolean hasPre, boolean hasNext) {

        if (notificationManager == null || contentIntent == null
                || notification == null || !serviceActive) {
            return;
        }

        // Only status 3 counts as playing; any other value shows the play control.
        boolean isPlaying = status == 3;

        if (!(playing != isPlaying || force)) {
            return;
        }
        playing = isPlaying;
        hasPreEnabled = hasPre;
        hasNextEnabled = hasNext;
        // Must take the same branch as showNotification, because each branch only touches what
        // that build created: the actions array or the RemoteViews.
        if (!isNotAboveMiui10() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (notification.actions != null) {
                // Slot 1 is the middle entry that setActions filled in the order pre, pause, next,
                // close; the replaced Action is shown at the next startForeground.
                notification.actions[1] = status == 3 ? createPauseAction() : createPlayAction();
            }
        } else {
            if (status == 3) {
                remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
            } else {
                remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
            }
            // hasPre false draws the previous icon at alpha 60 of 255, about a quarter of full
            // opacity; true draws it at 255.
            remoteViews.setImageViewBitmap(R.id.btn_pre_play, loadBitmapWithAlpha(R.drawable.img_tts_notification_pre, hasPre ? enabledAlpha : disabledAlpha));
            remoteViews.setImageViewBitmap(R.id.btn_next_play, loadBitmapWithAlpha(R.drawable.img_tts_notification_next, hasNext ? enabledAlpha : disabledAlpha));

        }
        // Only the subclass owning the shared currentType re-posts; exceptions from
        // startForeground are printed and swallowed.
        synchronized (this) {
            try {
                if (getCurrentType() == currentType) {
                    startForeground(NOTIFICATION_ID, notification);
                    lastForegroundState = getCurrentType();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides an extra button described by the config's buttonConf object and routes its
     * click to EventActivity with tracking data. Empty content hides the view, and an empty url
     * clears its click handler. The json is stored before any early return so later shows can
     * rebind it, and the notification is re-posted so the changed layout is delivered.
     */
    private void bindButton(JSONObject jsonObject, RemoteViews remoteViews) {
        this.notificationJson = jsonObject;
        if (!serviceActive) return;
        if (remoteViews == null) return;
        JSONObject button = jsonObject != null ? jsonObject.optJSONObject("buttonConf") : null;
        if (button == null) return;
        String content = button.optString("content");
        String url = button.optString("url");
        int jumpType = button.optInt("jumpType");
        remoteViews.setViewVisibility(R.id.id_action, TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        remoteViews.setTextViewText(R.id.id_action, content);
        if (TextUtils.isEmpty(url)) {
            remoteViews.setOnClickPendingIntent(R.id.id_action, null);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("button", content);
                json.put("item_type", "button");
                fillSensorData(getCurrentType(), json);
            } catch (JSONException ignore) {
            }
            // createEventIntent uses jumpType as the request code, so buttons with different jump
            // types get distinct PendingIntents.
            remoteViews.setOnClickPendingIntent(R.id.id_action, createEventIntent(this, jumpType, url, json));
        }
        // This runs once for each layout, so a successful config re-posts twice; ensureForeground
        // also acquires the wake and Wi-Fi locks.
        if (getCurrentType() == currentType) {
            startForeground(NOTIFICATION_ID, notification);
            lastForegroundState = getCurrentType();
            ensureForeground();
        }
    }

    /**
     * Prepares the large layout: it forces white title and message text on the model matched by
     * isOppoA33 and sets the pre, next and pause icons as bitmaps. The colors are static fields,
     * so they persist across later calls. The play button starts with the pause icon, and
     * updateNotification replaces it according to status.
     */
    public static void applyViewTheme(RemoteViews remoteViews) {
        oppoA33Flag = isOppoA33();
        if (remoteViews != null) {
            if (oppoA33Flag) {
                titleColor = Color.WHITE;
                messageColor = Color.WHITE;
                remoteViews.setTextColor(R.id.tex_notification_titile, titleColor);
                remoteViews.setTextColor(R.id.tex_notification_msg, messageColor);
            }
            remoteViews.setImageViewBitmap(R.id.btn_pre_play, loadBitmap(R.drawable.img_tts_notification_pre));
            remoteViews.setImageViewBitmap(R.id.btn_next_play, loadBitmap(R.drawable.img_tts_notification_next));
            remoteViews.setImageViewBitmap(R.id.btn_notification_play, loadBitmap(R.drawable.img_tts_notification_pause));
        }
    }

    /**
     * Builds the notification for a start action and posts it through a forced updateNotification.
     * The content intent reopens getActivityClass with the start intent's extras. After posting,
     * it requests the button config on the first run or rebinds the cached one, and sends the book
     * impression event once per start cycle.
     */
    private void showNotification(String message,
                                  String title, String coverPath, String coverUrl,
                                  int status, Bundle bundle, boolean hasPre, boolean hasNext) {
        int w = Util.dipToPixel2(this, 48);
        int h = Util.dipToPixel2(this, 48);
        Intent intent = new Intent();
        // Type 3 adds a source marker to the extras, creating a Bundle if the intent carried none.
        if (getCurrentType() == 3) { // TTS 数据源单独处理
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("notification_source", "notification_source");
        }
        intent.setClass(this, getActivityClass());
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means each show replaces the extras of the same
        // PendingIntent instead of creating a new one.
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isNotAboveMiui10() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // MediaStyle path: four actions, with the compact view showing indices 0 to 2 (pre,
            // pause, next) and leaving close out.
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title) // title for notification
                    .setContentText(message) // message for notification
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setActions(createPreAction(), createPauseAction(), createNextAction(),
                            createCloseAction())
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2))
                    .setColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(PushChannel.getChannelId(2));
            }
            notification = builder.build();
        } else {
            // RemoteViews path with a large and a small layout; only the large one gets click
            // handlers for pre and next.
            this.remoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
            this.smallRemoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar_small);
            // Each button broadcasts the package name plus a subclass suffix. Request code 0 is
            // shared, but the intents differ by action, so they remain separate PendingIntents.
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.btn_pre_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPreAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.btn_next_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getNextAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            remoteViews.setTextViewText(R.id.tex_notification_msg, message);
            smallRemoteViews.setOnClickPendingIntent(R.id.btn_notification_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            smallRemoteViews.setTextViewText(R.id.tex_notification_titile, title);
            smallRemoteViews.setTextViewText(R.id.tex_notification_msg, message);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title) // title for notification
                    .setContentText(message);
            // On API 24 and above, the small layout is the base content, and the large one is set
            // either as the custom big view or as the custom content view, depending on the
            // OAIDRom check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setContent(smallRemoteViews);
                if (OAIDRom.isXiaomi()) {
                    builder.setCustomBigContentView(remoteViews);
                } else {
                    builder.setCustomContentView(remoteViews);
                }
            } else {
                builder.setContent(smallRemoteViews);
            }
            builder.setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setChannelId(PushChannel.getChannelId(2));
            notification = builder.build();
            applyViewTheme(remoteViews); // 根据机型设置文字颜色
            applyCompactViewTheme(smallRemoteViews); // 根据机型设置文字颜色
            // 加载封面
            ImageListener listener = new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {

                    // A recycled bitmap is ignored, and the layouts keep their previous cover.
                    if (BM.isRecycle(response.mBitmap)) {
                        return;
                    }

                    if (remoteViews != null || smallRemoteViews != null) {
                        if (remoteViews != null) {
                            // Corners are rounded with a 3dp radius before the bitmap is set on
                            // each layout.
                            remoteViews.setImageViewBitmap(R.id.img_notification_cover, TtsUtils.getRoundedBitmap(response.mBitmap, Util.dipToPixel2(3)));
                        }
                        if (smallRemoteViews != null) {
                            smallRemoteViews.setImageViewBitmap(R.id.img_notification_cover, TtsUtils.getRoundedBitmap(response.mBitmap, Util.dipToPixel2(3)));
                        }
                        // Forces a re-post with the last status so the new cover appears, reusing
                        // the hasPre and hasNext of the start that requested the image.
                        updateNotification(lastStatus, true, hasPre, hasNext);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            };
            // The loader is given both the url and the local path and decodes at the 48dp square
            // computed above.
            VolleyLoader.getInstance().get(coverUrl, coverPath, listener, w, h);
        }
        // Must be set before updateNotification, whose null check would otherwise return without
        // posting.
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification(status, true, hasPre, hasNext);


        // On the MediaStyle path both layouts are null, so bindButton only stores the json and
        // returns.
        if (firstRun) {
            fetchNoticeConfig();
            firstRun = false;
        } else {
            if (notificationJson != null) {
                bindButton(notificationJson, smallRemoteViews);
                bindButton(notificationJson, remoteViews);
            }
        }

        // get_Item is sent once, then not again until a start following a stop or pause re-arms
        // the flag.
        if (pendingBookTrack) {
            JSONObject json = new JSONObject();
            try {
                json.put("item_type", "book");
                fillSensorData(getCurrentType(), json);
            } catch (JSONException ignore) {
            }
            MineRely.sensorsTrack("get_Item", json);
            pendingBookTrack = false;
        }
    }

    /**
     * Acquires the wake and Wi-Fi locks, then re-posts as foreground when this subclass owns
     * currentType and a notification exists. Every exception is swallowed, so a failure part-way
     * leaves the locks and foreground state as they were at that point.
     */
    private void ensureForeground() {
        try {
            acquireLocks(APP.getAppContext());
            if (getCurrentType() == currentType && notification != null) {
                startForeground(NOTIFICATION_ID, notification);
                lastForegroundState = getCurrentType();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a click_Item event for a named notification button, carrying the same block, position
     * and player fields that fillSensorData adds for the given type.
     */
    public static void trackClick(int type, String button) {
        JSONObject json = new JSONObject();
        try {
            json.put("button", button);
            json.put("item_type", "button");
            fillSensorData(type, json);
        } catch (JSONException ignore) {
        }
        MineRely.sensorsTrack("click_Item", json);
    }

    /**
     * When this is false on API 24 and above, showNotification and updateNotification take the
     * platform Action path; otherwise they use RemoteViews.
     */
    public static boolean isNotAboveMiui10() {
        return !Util.isAboveMIUI10();
    }

    /**
     * Upper-cases the model string and compares it with each entry of a one-element list; an empty
     * or null model returns false.
     */
    private static final boolean isOppoA33() {
        String[] oppoA33Model = new String[]{"OPPO A33"};
        String modelNumber = DeviceInfor.mModelNumber;
        if (!TextUtils.isEmpty(modelNumber)) {
            modelNumber = modelNumber.toUpperCase();
            for (String model : oppoA33Model) {
                if (TextUtils.equals(modelNumber, model)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compact counterpart of applyViewTheme: the same model-based white text, but only the play
     * icon is set, because showNotification wires only a play click handler on the small layout.
     */
    public static void applyCompactViewTheme(RemoteViews remoteViews) {
        oppoA33Flag = isOppoA33();
        if (remoteViews != null) {
            if (oppoA33Flag) {
                titleColor = Color.WHITE;
                messageColor = Color.WHITE;
                remoteViews.setTextColor(R.id.tex_notification_titile, titleColor);
                remoteViews.setTextColor(R.id.tex_notification_msg, messageColor);
            }
            remoteViews.setImageViewBitmap(R.id.btn_notification_play, loadBitmap(R.drawable.img_tts_notification_pause));
        }
    }

    /**
     * Returns white on the matched model; otherwise it reads the text color from the
     * NotificationInfo style at API 19 and below, and from the NotificationTitle style above that.
     */
    private static ColorStateList createTextColorList() {
        if (oppoA33Flag) {
            return ColorStateList.valueOf(Color.WHITE);
        }
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? loadThemeColors(false) : loadThemeColors(true);
    }

    /**
     * Builds the shared textColorList on first use, then converts the drawable to a bitmap for
     * RemoteViews.
     */
    public static Bitmap loadBitmap(int resId) {
        if (textColorList == null) {
            textColorList = createTextColorList();
        }
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), resId);
        return BM.drawableToBitmap(drawable);
    }

    public static Bitmap loadBitmapWithAlpha(int resId, int alpha) {
        if (textColorList == null) {
            textColorList = createTextColorList();
        }
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), resId);
        // mutate() gives this drawable its own state, so changing the alpha does not affect other
        // drawables loaded from the same resource.
        drawable.mutate().setAlpha(alpha);
        return BM.drawableToBitmap(drawable);
    }

    /**
     * Adds the fixed block and position fields, then player-specific fields: type 2 reads the
     * current chapter from VoicePlayerManager, and type 3 reads the live TTS save bean, falling
     * back to the stored one. Other types get only the fixed fields, and a null chapter or bean
     * leaves out item_id and chapters_id.
     */
    private static void fillSensorData(int type, JSONObject json) throws JSONException {
        json.put("block", "item");
        json.put("position", "系统通知栏");
        switch (type) {
            case 2:
                json.put("content", "听书播放器");
                ChapterBean chapterBean = VoicePlayerManager.getInstance().getCurrentChapter();
                if (chapterBean != null) {
                    json.put("item_id", chapterBean.getBookId());
                    json.put("chapters_id", chapterBean.getChapterId());
                }
                break;
            case 3:
                json.put("content", "TTS播放器");
                TTSSaveBean ttsSaveBean = TtsPlayerHelper.getSaveBean();
                if (ttsSaveBean == null)
                    ttsSaveBean = TtsUtils.loadSaveBean();
                if (ttsSaveBean != null) {
                    json.put("item_id", ttsSaveBean.getBookID());
                    json.put("chapters_id", ttsSaveBean.getCurChapterIndex());
                }
                break;
        }
    }

    /**
     * Drops foreground state and the locks before stopSelf.
     */
    private void stopNotificationService() {
        stopForegroundNotification();
        stopSelf();
    }

    /**
     * Clears lastForegroundState only if this subclass set it, so another type's record survives.
     * It then releases the locks and removes the notification, ignoring any exception.
     */
    private void stopForegroundNotification() {
        if (lastForegroundState == getCurrentType()) {
            lastForegroundState = NO_STATUS;
        }
        releaseLocks();
        try {
            super.stopForeground(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads textColor from the chosen style through the application theme and recycles the
     * TypedArray after that single lookup.
     */
    private static ColorStateList loadThemeColors(boolean miui8) {
        int[] attrs = new int[]{android.R.attr.textColor};
        TypedArray ta = APP.getAppContext().getTheme().obtainStyledAttributes(miui8 ? R.style.NotificationTitle : R.style.NotificationInfo, attrs);
        ColorStateList colors = ta.getColorStateList(0);
        ta.recycle();
        return colors;
    }

    /**
     * Built lazily by loadBitmap and loadBitmapWithAlpha and shared by all instances.
     */
    private static ColorStateList textColorList;

    /**
     * Cached after the first call. Play and pause both broadcast the play action suffix; they
     * differ only in icon and label.
     */
    private Notification.Action createPlayAction() {
        if (playAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playAction = new Notification.Action(R.drawable.play, "Play",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return playAction;
    }

    /**
     * Built once and cached; returns null below API 24.
     */
    private Notification.Action createPreAction() {
        if (preAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            preAction = new Notification.Action(R.drawable.img_tts_notification_pre_emui, "Pre",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPreAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return preAction;
    }

    private Notification.Action createNextAction() {
        if (nextAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nextAction = new Notification.Action(R.drawable.img_tts_notification_next_emui, "Next",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getNextAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return nextAction;
    }

    /**
     * Opens EventActivity in a new task, carrying the tracking payload, the event id and the jump
     * target. Because jumpType is the request code, two buttons with the same jumpType share one
     * PendingIntent, and the latest call overwrites its extras.
     */
    private PendingIntent createEventIntent(Context context, int jumpType, String jumpUrl, JSONObject eventData) {
        Intent intent = new Intent();
        intent.setClass(context, EventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventData", eventData.toString());
        intent.putExtra("eventId", "click_Item");
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("jumpUrl", jumpUrl);
        return PendingIntent.getActivity(context, jumpType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sends the same broadcast as createPlayAction; updateNotification swaps between the two in
     * slot 1.
     */
    private Notification.Action createPauseAction() {
        if (pauseAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pauseAction = new Notification.Action(R.drawable.pause, "Pause",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return pauseAction;
    }

    private Notification.Action createCloseAction() {
        if (closeAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            closeAction = new Notification.Action(R.drawable.notification_close, "Close",
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getCloseAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return closeAction;
    }

    /**
     * Forces a redraw with the stored status and pre/next flags, so the notification is re-posted
     * after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNotification(lastStatus, true, hasPreEnabled, hasNextEnabled);
    }

    /**
     * Started-only service; binding returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    /**
     * Handles the intent by its action; a null intent is ignored, and the base Service result is
     * returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (getStartAction().equals(action)) { // 开始播放
                // A start after a stop or pause re-arms the one-time book impression event.
                if (!serviceActive) {
                    pendingBookTrack = true;
                }
                serviceActive = true;
                playing = false;
                if (currentType != -1 && STR.isEmptyNull(lastSource)) {
                    if (currentType != getCurrentType() && APP.getCurrHandler() != null) {
                        final int typeTemp = currentType;
                        final String sourceTemp = lastSource;
                        APP.getCurrHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PluginRely.startService(typeTemp, null, null, sourceTemp);
                            }
                        });
                    }
                }

                // Claims currentType for this subclass, which gates every later startForeground
                // call.
                currentType = getCurrentType();

                lastSource = getStopAction();

                String title = intent.getStringExtra(KEY_TITLE);
                String message = intent.getStringExtra(KEY_MESSAGE);
                String coverPath = intent.getStringExtra(KEY_COVER_PATH);
                String coverUrl = intent.getStringExtra(KEY_COVER_URL);
                boolean hasPre = intent.getBooleanExtra(AudioNotificationServiceBase.KEY_HAS_PRE, true);
                boolean hasNext = intent.getBooleanExtra(AudioNotificationServiceBase.KEY_HAS_NEXT, true);
                // A missing status defaults to 0, which is not 3, so the play control is shown.
                this.lastStatus = intent.getIntExtra(KEY_STATUS, 0);
                showNotification(message, title, coverPath, coverUrl,
                        lastStatus, intent.getExtras(), hasPre, hasNext);

            } else if (getStatusAction().equals(action)) { // 通知播放状态变化
                lastStatus = intent.getIntExtra(KEY_STATUS, 0);
                boolean hasPre = intent.getBooleanExtra(AudioNotificationServiceBase.KEY_HAS_PRE, true);
                boolean hasNext = intent.getBooleanExtra(AudioNotificationServiceBase.KEY_HAS_NEXT, true);
                // Not forced, so the notification is redrawn only if the playing state changes.
                updateNotification(lastStatus, false, hasPre, hasNext);
            } else if (getStopAction().equals(action)) { // 内部退出
                // Stop drops foreground and stops the service, then marks the service inactive so
                // later status intents are ignored.
                stopNotificationService();
                serviceActive = false;
            } else if (getPauseAction().equals(action)) { // 临时关闭通知
                // Pause marks the service inactive first, then drops foreground while the service
                // keeps running.
                serviceActive = false;
                stopForegroundNotification();
            } else if (getForegroundAction().equals(action)) { // 转换通知前台
                ensureForeground();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 释放锁
    public synchronized void releaseLocks() {
        // Releases and clears each lock only if it is held; a lock that is not held stays
        // referenced and is reused by acquireLocks. Shares its monitor with acquireLocks.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Requests the notification bar config with the user name, sign parameters and type 2, and
     * binds its body to both layouts on the UI thread. A network error sets firstRun so the next
     * show retries. A nonzero code or an unparsable response is thrown and swallowed, which leaves
     * firstRun false.
     */
    public void fetchNoticeConfig() {
        HttpChannel request = new HttpChannel();
        request.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel request, int msgType, Object obj) {
                switch (msgType) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        AudioNotificationServiceBase.this.firstRun = true;
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(obj));
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                throw new JSONCodeException(code, jsonObject.optString("msg"));
                            }
                            JSONObject body = jsonObject.optJSONObject("body");
                            // bindButton changes RemoteViews and calls startForeground, so it runs
                            // on the UI thread; a null body makes it store null and return.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindButton(body, remoteViews);
                                    bindButton(body, smallRemoteViews);
                                }
                            });
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        });
        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(param);
        param.put("type", "2");
        String url = PluginRely.appendURLParam(URL.URL_BROWSER_NOTICE_BAR + Util.getUrledParamStr(param, "usr"));
        request.getUrlString(url);
    }

    // 获得锁
    public synchronized void acquireLocks(Context context) {

        // Creates each lock on first use and acquires it only when not already held, so repeated
        // ensureForeground calls do not stack acquisitions.
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(1, "zyWakeLock");
        }

        if ((wakeLock != null) && (!wakeLock.isHeld())) {
            wakeLock.acquire();
        }

        if (wifiLock == null) {
            wifiLock = ((WifiManager) context.getApplicationContext().getSystemService("wifi")).createWifiLock(3, "zyTrPlayWifiLock");
        }

        if ((wifiLock != null) && (!wifiLock.isHeld())) {
            wifiLock.acquire();
        }
    }

}
