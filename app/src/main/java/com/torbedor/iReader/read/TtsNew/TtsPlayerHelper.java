package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.qinxian.callback.TtsController;
import com.dj.qinxian.floatwindow.FloatWindowRely;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.SPHelperCommon;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSEngine;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.read.ui.manager.TtsVipTimeManager;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives read-aloud: opens the book in its own engine, hands the speech engine the text from the
 * position on, sentence by sentence, moves on chapter by chapter, and tells the registered
 * controllers (the reading screen) which range is spoken, so that the highlight follows. Pause,
 * resume, next/previous chapter and stop come from the reader, the player, the notification and
 * the sleep timer.
 */
public class TtsPlayerHelper implements TTSEngine.Listener {

    /** Broadcast actions of the notification's buttons, after the package name. */
    public static final String ACTION_PLAY = "com.torbedor.iReader.tts.play";
    public static final String ACTION_NEXT = "com.torbedor.iReader.tts.next";
    public static final String ACTION_PRE = "com.torbedor.iReader.tts.pre";
    public static final String ACTION_EXIT = "com.torbedor.iReader.tts.exit";
    /** Local broadcast to the floating ball and the player on every play state change. */
    public static final String ACTION_STATUS = "action_voice_play_update_status";
    public static final String EXTRA_STATUS = "status";

    /** Whether the player shows the sleep timer's countdown. */
    public static boolean timingEnabled;

    private static TtsPlayerHelper instance;

    public TTSEngine ttsPlayer;
    public TTSSaveBean playingBook;
    public int reloadChapterIndex = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LayoutCore core;
    private LayoutCore readerCore;
    private JNIPositionContent[] pieces = new JNIPositionContent[0];
    private int pieceIndex;
    private int serial;
    private boolean firstMark;
    private TTSStatus status = TTSStatus.Stop;
    private String savedPosition;
    private TtsController stateCallback;
    /** The reading screens' controllers, by book file. */
    private final Map<String, TtsController> callbacks = new LinkedHashMap<>();
    private BroadcastReceiver buttons;
    private BroadcastReceiver timeUp;
    private boolean notified;
    /** The service whose notification shows (NewTTSService or TTSService). */
    private Class<?> notifier = NewTTSService.class;

    public static TtsPlayerHelper getInstance() {
        return instance;
    }

    private static TtsPlayerHelper obtain() {
        if (instance == null) {
            instance = new TtsPlayerHelper();
        }
        return instance;
    }

    // ---------------------------------------------------------------- start

    /** Reads the bean's book aloud from its position. */
    public static void play(TTSSaveBean bean, boolean showNotification, boolean fromUser, Bundle extras) {
        if (bean == null || TextUtils.isEmpty(bean.mBookPath)) {
            return;
        }
        obtain().open(bean);
    }

    public static void startTts(TTSSaveBean bean, boolean showNotification, boolean fromUser, Bundle extras) {
        play(bean, showNotification, fromUser, extras);
    }

    public static void start(TTSSaveBean bean, boolean showNotification, boolean fromUser, Bundle extras) {
        play(bean, showNotification, fromUser, extras);
    }

    /** Goes on with the book read aloud last (after a pause, a fee or an ad). */
    public static void start() {
        resumePlay();
    }

    public static void startPlayback() {
        resumePlay();
    }

    /** The reading screen comes back while its book is read aloud: its controller is registered again. */
    public static void startPlayback(String bookId, String bookPath, TtsController callback) {
        attachCallback(bookId, bookPath, callback);
    }

    /** Listening time used up: the listening stops (the listening limit). */
    public static final String ACTION_TIME_FINISH = "voice_play_sound_time_on_finish";

    private void open(TTSSaveBean bean) {
        halt(TTSStatus.Stop);
        playingBook = bean;
        registerButtons();
        if (AppVipHelper.getInstance().isVoiceDisabled(false)) {
            PluginRely.sendLocalBroadcast(new Intent(ACTION_TIME_FINISH));
            return;
        }
        TtsUtils.setTTSSaveBean(bean);
        if (ttsPlayer == null) {
            ttsPlayer = new TTSEngine(APP.getAppContext(), this);
        }
        if (core != null && core.isBookOpened() && bean.mBookPath.equals(openPath)) {
            speakFrom(bean.mPosition);
            return;
        }
        openPath = bean.mBookPath;
        final String position = bean.mPosition;
        core = new LayoutCore(() -> handler) {
            @Override
            protected void onBookLoaded() {
                speakFrom(position);
            }
        };
        core.openBook(bean.mBookPath, "");
    }

    private String openPath;

    // ---------------------------------------------------------------- speaking

    /** Queues the sentences of the position's chapter; at a chapter end goes on with the next. */
    private void speakFrom(String position) {
        if (playingBook == null || core == null) {
            return;
        }
        if (TextUtils.isEmpty(position)) {
            position = LayoutCore.createPosition(Math.max(0, playingBook.mCurChapterIndex), 0, false);
        }
        playingBook.mPosition = position;
        playingBook.mCurChapterIndex = LayoutCore.getPositionChapIndex(position);
        pieces = core.getTTSContent(position);
        pieceIndex = 0;
        firstMark = true;
        if (pieces.length == 0) {
            chapterDone(LayoutCore.getPositionChapIndex(position));
            return;
        }
        for (TtsController callback : controllers()) {
            callback.release();
        }
        speakCurrent();
    }

    private void speakCurrent() {
        JNIPositionContent piece = pieces[pieceIndex];
        ttsPlayer.prepareSpeech(piece.content, (++serial) + "_" + pieceIndex, null);
    }

    private void chapterDone(int chapter) {
        if (SleepTimer.isChapterMode()) {
            SleepTimer.setMode(SleepTimer.MODE_NONE);
            stopPlaying(BID.TTSStopBy.menu);
            return;
        }
        if (chapter + 1 >= core.getCatalogCount()) {
            stopPlaying(BID.TTSStopBy.notRecord);
            return;
        }
        speakFrom(LayoutCore.createPosition(chapter + 1, 0, false));
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        JNIPositionContent piece = pieces[pieceIndex];
        playingBook.mPosition = piece.posStart;
        playingBook.mCurChapterIndex = LayoutCore.getPositionChapIndex(piece.posStart);
        playingBook.mChapterName = core.getChapterNameByPosition(piece.posStart);
        for (TtsController callback : controllers()) {
            callback.setVoice(piece.posStart, piece.posEnd, firstMark);
        }
        if (readerCore != null && callbacks.isEmpty()) {
            readerCore.addTTSMark(piece.posStart, piece.posEnd, firstMark);
        }
        firstMark = false;
    }

    @Override
    public void onSpeechDone(String utteranceId) {
        if (!utteranceId.startsWith(serial + "_") || status != TTSStatus.Play) {
            return;
        }
        if (++pieceIndex < pieces.length) {
            speakCurrent();
        } else {
            chapterDone(LayoutCore.getPositionChapIndex(pieces[pieces.length - 1].posStart));
        }
    }

    @Override
    public void onStatusChanged(TTSStatus status) {
        this.status = status;
        countListening(status == TTSStatus.Play);
        for (TtsController callback : controllers()) {
            callback.onStatusChanged(status);
        }
        if (stateCallback != null) {
            stateCallback.onStatusChanged(status);
        }
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra(EXTRA_STATUS, status.ordinal());
        PluginRely.sendLocalBroadcast(intent);
        showNotification(status);
        showFloat(status);
    }

    /** The listening ball follows the book read aloud: playing 3, paused 4; at the stop it hides. */
    private void showFloat(TTSStatus status) {
        String bookId = playingBook == null ? null : String.valueOf(playingBook.mBookID);
        FloatWindowRely.updateSpeakState(status != TTSStatus.Stop && playingBook != null, bookId);
        FloatWindowHelper.getInstance().updateFloatState(playingBook == null ? 0 : playingBook.mBookID, 0,
                status == TTSStatus.Play ? 3 : status == TTSStatus.Pause ? 4 : 0, 1, getBookName());
    }

    /**
     * The read-aloud notification: shown at the start, its state kept, taken down at the stop.
     * While a reading screen follows the book (its controller attached for the book's file) it is
     * TTSService's, whose tap goes back to the reader; else NewTTSService's, whose tap opens the player.
     */
    private void showNotification(TTSStatus status) {
        if (status == TTSStatus.Stop) {
            stopTtsService();
            return;
        }
        Class<?> service = playingBook != null && callbacks.containsKey(playingBook.mBookPath) ? TTSService.class : NewTTSService.class;
        if (notified && service != notifier) {
            stopTtsService();
        }
        notifier = service;
        Context context = APP.getAppContext();
        Intent intent = new Intent(notified ? NewTTSService.ACTION_UPDATE_NOTIFICATION : NewTTSService.ACTION_SHOW_NOTIFICATION);
        intent.setClass(context, service);
        intent.putExtra(AudioNotificationServiceBase.KEY_TITLE, getBookName());
        intent.putExtra(AudioNotificationServiceBase.KEY_MESSAGE, playingBook == null ? "" : playingBook.mChapterName);
        intent.putExtra(AudioNotificationServiceBase.KEY_COVER_PATH, playingBook == null ? null : playingBook.mCoverPath);
        if (service == TTSService.class) {
            intent.putExtra(TTSService.EXTRA_STATUS, status == TTSStatus.Play ? TTSService.STATUS_PLAYING : TTSService.STATUS_PAUSED);
        } else {
            intent.putExtra(AudioNotificationServiceBase.KEY_STATUS, status == TTSStatus.Play ? 3 : 4);
        }
        context.startService(intent);
        notified = true;
    }

    /** Listening minutes count down while reading aloud, unless the user is VIP. */
    private void countListening(boolean playing) {
        TtsVipTimeManager timer = AppVipHelper.getVipTimeManager();
        if (playing && !AppVipHelper.getInstance().isVip()) {
            SPHelperCommon.getInstance().setInt("SP_TING_LAST_TASK_FLOAT_TYPE", 1);
            SPHelperCommon.getInstance().setBoolean("sp_ting_cur_is_playing", true);
            timer.onPlayStateChanged(1);
        } else {
            timer.onPlayStateChanged(0);
            SPHelperCommon.getInstance().setBoolean("sp_ting_cur_is_playing", false);
        }
    }

    private List<TtsController> controllers() {
        return new ArrayList<>(callbacks.values());
    }

    /** Stops the engine; the state becomes Pause or Stop. */
    private void halt(TTSStatus to) {
        serial++;
        if (ttsPlayer != null) {
            if (to == TTSStatus.Pause) {
                ttsPlayer.pause();
            } else {
                ttsPlayer.stop();
            }
        }
    }

    // ---------------------------------------------------------------- controls

    public static void pauseTts() {
        if (isPlaying()) {
            instance.halt(TTSStatus.Pause);
        }
    }

    /** Speaks again from the sentence that was paused. */
    public static void resumePlay() {
        TtsPlayerHelper helper = instance;
        if (helper == null || helper.playingBook == null || helper.status == TTSStatus.Play) {
            return;
        }
        if (helper.pieceIndex >= helper.pieces.length || helper.core == null || !helper.core.isBookOpened()) {
            helper.open(helper.playingBook);
            return;
        }
        helper.serial++;
        helper.firstMark = true;
        helper.speakCurrent();
    }

    /** Play/pause, as the notification's button. */
    public static void togglePlay() {
        if (isPlaying()) {
            pauseTts();
        } else {
            resumePlay();
        }
    }

    /** The next (1) or previous (-1) chapter, from its start. */
    public static void turnChapter(int step) {
        TtsPlayerHelper helper = instance;
        if (helper == null || helper.playingBook == null || helper.core == null) {
            return;
        }
        int chapter = helper.playingBook.mCurChapterIndex + step;
        if (chapter < 0 || chapter >= helper.core.getCatalogCount()) {
            return;
        }
        helper.halt(TTSStatus.Pause);
        helper.speakFrom(LayoutCore.createPosition(chapter, 0, false));
    }

    /** Speaking speed (1 = normal); the sentence read now is spoken again at it. */
    public static void setSpeed(float speed) {
        TTSEngine engine = getPlayer();
        if (engine != null) {
            engine.setSpeed(speed);
            restartSentence();
        }
    }

    /** The engine's voice by name; the sentence read now is spoken again with it. */
    public static void setVoice(String voiceName) {
        TTSEngine engine = getPlayer();
        if (engine != null) {
            engine.setVoice(voiceName, null, true);
            restartSentence();
        }
    }

    private static void restartSentence() {
        if (isPlaying()) {
            instance.halt(TTSStatus.Pause);
            resumePlay();
        }
    }

    /** Reads aloud from the position (a tap on the page, the player's progress). */
    public static void seekToPosition(String position) {
        TtsPlayerHelper helper = instance;
        if (helper == null || helper.playingBook == null) {
            return;
        }
        helper.halt(TTSStatus.Pause);
        helper.playingBook.mPosition = position;
        helper.speakFrom(position);
    }

    /** Stops reading aloud; the controllers take down the highlight. */
    public static void stopPlaying(BID.TTSStopBy by) {
        TtsPlayerHelper helper = instance;
        if (helper == null) {
            return;
        }
        helper.halt(TTSStatus.Stop);
        for (TtsController callback : helper.controllers()) {
            callback.stop();
        }
        if (helper.readerCore != null) {
            helper.readerCore.stopTTS();
        }
    }

    public static void stopPlay(BID.TTSStopBy by) {
        stopPlaying(by);
    }

    public static void stopPlayback() {
        stopPlaying(BID.TTSStopBy.menu);
    }

    /** Takes down the notification: the service ends with the session. */
    public static void stopTtsService() {
        if (instance != null) {
            instance.notified = false;
        }
        Context context = APP.getAppContext();
        Class<?> service = instance == null ? NewTTSService.class : instance.notifier;
        context.startService(new Intent(NewTTSService.ACTION_CLEAR_NOTIFICATION).setClass(context, service));
    }

    /** Ends the session: the engine is released and the book forgotten. */
    public static void release() {
        TtsPlayerHelper helper = instance;
        if (helper == null) {
            return;
        }
        stopPlaying(BID.TTSStopBy.notRecord);
        if (helper.ttsPlayer != null) {
            helper.ttsPlayer.release();
        }
        if (helper.buttons != null) {
            APP.getAppContext().unregisterReceiver(helper.buttons);
            LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(helper.timeUp);
        }
        helper.callbacks.clear();
        instance = null;
    }

    public static void releaseTts() {
        release();
    }

    /** Ends the session when it reads the given book file. */
    public static void releaseForFile(String path) {
        if (isSameBook(path, null)) {
            release();
        }
    }

    /**
     * Listening time used up: over the screen shown, the time-used-up dialog offers VIP (its result
     * 8468 goes back to the reader) or a video for more minutes, which a rewarded video adds.
     */
    private static void showTimeUsedUp(String bookId) {
        Activity screen = APP.getCurrActivity();
        if (screen != null && !screen.isFinishing()) {
            new TtsFreeTimeDialogManager().showDialogByType(screen, 0, "VIDEOFREE", "VIDEO_LISTEN_UNLOCK", bookId,
                    TtsFreeTimeDialogManager.TYPE_VIP_EXPIRE_DIALOG, null, (reply, args) -> {
                        Bundle unlock = RewardVideoHelper.getTtsVideoUnlockData();
                        if (RewardVideoHelper.isRewardCallback(reply) && reply.getBoolean("reward_video_result") && unlock != null) {
                            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                            AppVipHelper.getVipTimeManager().addVipMinutes(false, unlock.getInt("param_tts_video_single_convert_duration"));
                        }
                    });
        }
    }

    private void registerButtons() {
        if (buttons != null) {
            return;
        }
        timeUp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra("param_sound_timer_finish_show_status", false)) {
                    stopPlaying(BID.TTSStopBy.fee);
                    showTimeUsedUp(playingBook == null ? "" : String.valueOf(playingBook.mBookID));
                }
            }
        };
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(timeUp, new IntentFilter(ACTION_TIME_FINISH));
        buttons = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(APP.getPackageName().length());
                if (ACTION_PLAY.equals(action)) {
                    togglePlay();
                } else if (ACTION_NEXT.equals(action)) {
                    turnChapter(1);
                } else if (ACTION_PRE.equals(action)) {
                    turnChapter(-1);
                } else if (ACTION_EXIT.equals(action)) {
                    stopPlaying(BID.TTSStopBy.menu);
                    stopTtsService();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_PLAY, ACTION_NEXT, ACTION_PRE, ACTION_EXIT}) {
            filter.addAction(APP.getPackageName() + action);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            APP.getAppContext().registerReceiver(buttons, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            APP.getAppContext().registerReceiver(buttons, filter);
        }
    }

    // ---------------------------------------------------------------- controllers

    /** Registers the reading screen's controller of a book file. */
    public static void attachCallback(Object bookId, String bookPath, TtsController callback) {
        if (bookPath != null && callback != null) {
            obtain().callbacks.put(bookPath, callback);
        }
    }

    public static void setStateCallback(TtsController callback) {
        obtain().stateCallback = callback;
    }

    public static void removeStateListener(TtsController callback) {
        TtsPlayerHelper helper = instance;
        if (helper != null) {
            if (helper.stateCallback == callback) {
                helper.stateCallback = null;
            }
            helper.callbacks.values().remove(callback);
        }
    }

    /** The reading screen's engine, marked while it shows the book read aloud. */
    public static void attachLayout(LayoutCore layoutCore) {
        obtain().readerCore = layoutCore;
        if (layoutCore != null) {
            layoutCore.startTTS();
        }
    }

    // ---------------------------------------------------------------- state

    public static boolean isPlaying() {
        return instance != null && instance.status == TTSStatus.Play;
    }

    public static boolean isPlaying(String bookPath, int bookId) {
        return isPlaying() && isSameBook(bookPath, bookId);
    }

    public static boolean isTtsPlaying() {
        return isPlaying();
    }

    public static boolean isSpeaking() {
        return isPlaying();
    }

    public static boolean isRunning() {
        return isPlaying();
    }

    public static boolean isTtsPaused() {
        return instance != null && instance.status == TTSStatus.Pause;
    }

    /** A session is open: a book is read aloud or paused. */
    public static boolean isActive() {
        return instance != null && instance.playingBook != null && instance.status != TTSStatus.Stop;
    }

    public static boolean isTtsActive() {
        return isActive();
    }

    /** The session reads this book (the file, or the id when the file is not given). */
    public static boolean isSameBook(String bookPath, Object bookId) {
        TTSSaveBean bean = getSaveBean();
        if (bean == null) {
            return false;
        }
        if (!TextUtils.isEmpty(bookPath)) {
            return bookPath.equals(bean.mBookPath);
        }
        return bookId != null && String.valueOf(bean.mBookID).equals(String.valueOf(bookId));
    }

    public static boolean isTtsSameBook(String bookPath, Object bookId) {
        return isSameBook(bookPath, bookId);
    }

    public static boolean isSameSource(String bookPath, Object bookId) {
        return isSameBook(bookPath, bookId);
    }

    public static boolean isPlayingBook(String bookPath, Object bookId) {
        return isPlaying() && isSameBook(bookPath, bookId);
    }

    public static boolean isBookPlaying(String bookPath, Object bookId) {
        return isPlayingBook(bookPath, bookId);
    }

    public static boolean isSameBookPlaying(String bookPath, Object bookId) {
        return isPlayingBook(bookPath, bookId);
    }

    /** This book's session is paused, so it can go on. */
    public static boolean canPlayBook(String bookPath, Object bookId) {
        return isTtsPaused() && isSameBook(bookPath, bookId);
    }

    public static boolean canStartTts(String bookPath, Object bookId) {
        return isSameBook(bookPath, bookId);
    }

    /** The engine reads the book's file (TXT, EPUB). */
    public static boolean isSupported(String bookPath, Object bookId) {
        return !TextUtils.isEmpty(bookPath) && LayoutCore.getFileBookProperty(bookPath) != null;
    }

    /** After a listening ad (a block of the page), reading aloud goes on. */
    public static void showBlockContent(String blockId) {
        resumePlay();
    }

    public static TTSSaveBean getSaveBean() {
        return instance != null && instance.playingBook != null ? instance.playingBook : TtsUtils.getTTSSaveBean();
    }

    public TTSSaveBean getCurrentItem() {
        return playingBook;
    }

    public static TTSEngine getPlayer() {
        return instance == null ? null : instance.ttsPlayer;
    }

    /** The engine when it reads the given book file. */
    public static TTSEngine findPlayer(String bookPath) {
        return isSameBook(bookPath, null) ? getPlayer() : null;
    }

    private static JNIPositionContent currentPiece() {
        TtsPlayerHelper helper = instance;
        if (helper == null || helper.pieceIndex >= helper.pieces.length) {
            return null;
        }
        return helper.pieces[helper.pieceIndex];
    }

    public static String getPlayingPosition() {
        TTSSaveBean bean = getSaveBean();
        return bean == null ? null : bean.mPosition;
    }

    public static String getStartPosition() {
        JNIPositionContent piece = currentPiece();
        return piece == null ? null : piece.posStart;
    }

    public static String getEndPosition() {
        JNIPositionContent piece = currentPiece();
        return piece == null ? null : piece.posEnd;
    }

    public static String getPlayStartPosition() {
        return getStartPosition();
    }

    public static String getPlayEndPosition() {
        return getEndPosition();
    }

    /** The text of the sentence read aloud now. */
    public static String getPlayingText() {
        JNIPositionContent piece = currentPiece();
        return piece == null ? null : piece.content;
    }

    public static void savePosition(String position) {
        obtain().savedPosition = position;
    }

    public static String getSavedPosition() {
        return instance == null ? null : instance.savedPosition;
    }

    public static int getPlayingBookId() {
        TTSSaveBean bean = getSaveBean();
        return bean == null ? -1 : bean.mBookID;
    }

    public static int getBookId() {
        return getPlayingBookId();
    }

    public static String getPlayingChapterId() {
        TTSSaveBean bean = getSaveBean();
        return bean == null ? "" : String.valueOf(bean.mCurChapterIndex + 1);
    }

    public static String getChapterId() {
        return getPlayingChapterId();
    }

    public static String getBookName() {
        TtsPlayerHelper helper = instance;
        if (helper != null && helper.core != null && helper.core.getBookInfo() != null) {
            return helper.core.getBookInfo().mBookName;
        }
        return "";
    }

    /** The names of the chapters of the book read aloud. */
    public static List<String> getChapterNames() {
        List<String> names = new ArrayList<>();
        TtsPlayerHelper helper = instance;
        if (helper != null && helper.core != null) {
            for (int i = 0; i < helper.core.getCatalogCount(); i++) {
                names.add(helper.core.getChapterNameByPosition(LayoutCore.createPosition(i, 0, false)));
            }
        }
        return names;
    }

    /** An online book's chapter came in: the reader reloads it when it is the one read aloud. */
    public boolean needReloadChapter(int bookId) {
        return reloadChapterIndex >= 0 && playingBook != null && playingBook.mBookID == bookId;
    }

    public void resetReloadState() {
        reloadChapterIndex = -1;
    }
}
