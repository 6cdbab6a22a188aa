package com.torbedor.iReader.voice.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dj.qinxian.fee.ClubFeeHelper;
import com.torbedor.iReader.DB.SPHelperCommon;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays audiobook chapters through FocusAacPlayer: a chapter's downloaded file, else its media
 * address when it is free or bought or the DRM server gave its token, else its preview clip. A
 * chapter whose right is not known asks the DRM server for its token first; one the server gives
 * no token for is ordered (ClubFeeHelper), and the order asks the user to buy it.
 * Goes on with the next chapter of the play list, keeps the play state and tells the listeners
 * (Taskers, the floating ball, the notification).
 */
public class VoicePlayerManager implements PlayerCallback {

    /** Local broadcast on every play state change, with the state and the book. */
    public static final String ACTION_STATE = "action_voice_play_update_status";
    /** The media notification's buttons (VoiceService's actions, after the package name). */
    public static final String ACTION_MEDIA_PLAY = "com.torbedor.iReader.voice.media.play";
    public static final String ACTION_MEDIA_PRE = "com.torbedor.iReader.voice.media.pre";
    public static final String ACTION_MEDIA_NEXT = "com.torbedor.iReader.voice.media.next";
    public static final String ACTION_MEDIA_EXIT = "com.torbedor.iReader.voice.media.exit";
    /** The DRM token of an album's chapter (bid, cid, quality). */
    static final String URL_TOKEN = URL.URL_BASE_PHP + "/zyapi/voice/token";
    /** The play order of an album's chapter (bid, cid): its right, or the order page to buy it. */
    static final String URL_FEE = URL.URL_BASE_PHP + "/zyapi/voice/fee";
    /** The token was refused while the chapter was being paid for (arg1 album, arg2 chapter). */
    static final int MSG_TOKEN_INVALID = 412;

    private static VoicePlayerManager instance;

    public boolean showDialog = true;
    final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    final FocusAacPlayer player = new FocusAacPlayer(this);
    int albumId = -1;
    int audioId = -1;
    public int resourceType = 26;
    int quality;
    String tokenType;
    String vipCode;
    String playingKey;
    boolean tokenExpired;
    ChapterBean currentChapter;
    private int playState = PlayerState.IDLE;
    private float speed = 1f;
    private String listName;
    private final List<ChapterBean> playlist = new ArrayList<>();
    private final List<Tasker> taskers = new ArrayList<>();
    private boolean notified;
    private BroadcastReceiver buttons;
    /** The application the buttons' receiver is registered with (a new one has to hear them again). */
    private Context buttonsContext;

    public static synchronized VoicePlayerManager getInstance() {
        if (instance == null) {
            instance = new VoicePlayerManager();
        }
        return instance;
    }

    public void addTasker(Tasker tasker) {
        if (!taskers.contains(tasker)) {
            taskers.add(tasker);
            taskers.sort(new WeightComparator<>());
        }
    }

    public void removeTasker(Tasker tasker) {
        taskers.remove(tasker);
    }

    // ---------------------------------------------------------------- chapters

    public void setPlaylist(List<ChapterBean> list, String name) {
        playlist.clear();
        if (list != null) {
            playlist.addAll(list);
        }
        listName = name;
    }

    /** Makes the chapter the current one without playing it. */
    public void queueTask(ChapterBean bean) {
        if (bean != null) {
            currentChapter = bean;
            albumId = bean.mBookId;
            audioId = bean.mChapterId;
        }
    }

    /** Plays the chapter (fromUser: started by a tap on it). */
    public void playTask(ChapterBean bean, boolean fromUser, String sceneSource) {
        if (bean == null) {
            return;
        }
        queueTask(bean);
        AudioRecoverUtils.setCurType(2);
        AudioRecoverUtils.setLastTingBookId(bean.mBookId);
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.loadPlayTasker(bean.mBookId, bean.mChapterId);
        }
        String source = getPlaySource(bean);
        if (source == null && !TextUtils.isEmpty(bean.mMediaUrl)) {
            requestToken(bean);
            return;
        }
        if (source == null) {
            handlePlayFailed(bean.mBookId, bean.mChapterId, 1);
            return;
        }
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.loadPlayTaskerFinish(bean, source);
        }
        player.setSpeed(speed);
        float from = source.equals(bean.preAudioUrl) || bean.percent >= 0.99f ? 0 : bean.percent;
        player.playSource(source, bean.mToken, from, false);
    }

    /**
     * What plays for a chapter: its downloaded file, its address when free or bought, its preview
     * clip; null when it has to be bought first.
     */
    String getPlaySource(ChapterBean bean) {
        if (!TextUtils.isEmpty(bean.mFilePath) && FILE.isExist(bean.mFilePath)) {
            return bean.mFilePath;
        }
        if ((bean.isFree == 1 || bean.isBuy == 1 || bean.playFree || !TextUtils.isEmpty(bean.mToken))
                && !TextUtils.isEmpty(bean.mMediaUrl)) {
            return bean.mMediaUrl;
        }
        if (bean.isPreview && !TextUtils.isEmpty(bean.preAudioUrl)) {
            return bean.preAudioUrl;
        }
        return null;
    }

    public boolean isPlayable(ChapterBean bean) {
        return bean != null && getPlaySource(bean) != null;
    }

    /**
     * Asks the DRM server for the chapter's token (TokenRequestListener keeps it and plays on).
     * When it has already answered for this chapter without one (playingKey), the chapter is
     * ordered instead.
     */
    void requestToken(ChapterBean bean) {
        String key = bean.mBookId + "_" + bean.mChapterId + "_play";
        if (key.equals(playingKey)) {
            orderChapter(bean);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new VoicePlayerManager$TokenRequestListener(this, key, quality));
        channel.getUrlString(URL.appendURLParam(URL_TOKEN + "?bid=" + bean.mBookId + "&cid=" + bean.mChapterId
                + "&quality=" + quality));
    }

    /** A play order for the chapter on the current track (type 7); its callback plays what it grants. */
    void orderChapter(ChapterBean bean) {
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.loadFeeTasker(bean);
        }
        ClubFeeHelper.getInstance().addOrderSimple(resourceType, bean.mBookId, bean.mChapterId,
                URL.appendURLParam(URL_FEE + "?bid=" + bean.mBookId + "&cid=" + bean.mChapterId), 7, 0,
                new VoicePlayerManager$ChapterPlayCallback(this, bean, 7, bean.percent), false);
    }

    /** The token was refused while the chapter was paid for: it does not play, the user hears why. */
    private boolean handleMessage(Message msg) {
        if (msg.what != MSG_TOKEN_INVALID) {
            return false;
        }
        String text = msg.getData().getString("KEY_TOKEN_INVALID_MSG");
        if (!TextUtils.isEmpty(text)) {
            APP.showToast(text);
        }
        handlePlayFailed(msg.arg1, msg.arg2, MSG_TOKEN_INVALID);
        return true;
    }

    /** The fee state of a chapter is known: it is kept on the chapter and its listeners are told. */
    void notifyFeeStatus(int bookId, int chapterId, int status) {
        ChapterBean bean = findChapter(bookId, chapterId);
        if (bean == null) {
            return;
        }
        bean.setCheckStatus(status);
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.loadFeeTaskerFinish(bean);
        }
    }

    void onFeeStatus(int bookId, int chapterId, int status) {
        notifyFeeStatus(bookId, chapterId, status);
    }

    /** The order granted the chapter (its token and address): it becomes the current one. */
    void updateChapterInfo(ChapterBean bean) {
        queueTask(bean);
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.loadPlayTaskerFinish(bean, bean.mMediaUrl);
        }
    }

    /** Plays a chapter of the play list. */
    public void playChapter(int bookId, int chapterId) {
        ChapterBean bean = findChapter(bookId, chapterId);
        playTask(bean != null ? bean : currentChapter, false, null);
    }

    private ChapterBean findChapter(int bookId, int chapterId) {
        for (ChapterBean bean : playlist) {
            if (bean.mBookId == bookId && bean.mChapterId == chapterId) {
                return bean;
            }
        }
        return null;
    }

    /** The chapter of the book that is current or was last played, null for another book. */
    public ChapterBean getChapterBean(int bookId) {
        return currentChapter != null && currentChapter.mBookId == bookId ? currentChapter : null;
    }

    public ChapterBean getCurrentChapter() {
        return currentChapter;
    }

    public ChapterBean getCurChapter() {
        return currentChapter;
    }

    public ChapterBean getCurrentBean() {
        return currentChapter;
    }

    /** A chapter cannot play: the listeners are told (1: it has to be bought, else the error code). */
    void handlePlayFailed(int bookId, int chapterId, int code) {
        changePlayState(PlayerState.IDLE, true);
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.onMediaError(code, chapterId, null);
        }
    }

    // ---------------------------------------------------------------- controls

    public void pause() {
        player.pause();
    }

    public void resumePlay() {
        if (currentChapter == null) {
            return;
        }
        if (player.getPlayState() == PlayerState.PAUSED || player.isPaused() && player.getProgress() > 0) {
            player.start();
        } else {
            playTask(currentChapter, false, null);
        }
    }

    public void stop() {
        player.stop();
    }

    public void seekBy(int mode) {
        player.seekBy(mode);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        player.setSpeed(speed);
    }

    /** Nothing plays while read-aloud is on: the two do not talk over each other. */
    public boolean shouldSkipPlay(String id) {
        return com.torbedor.iReader.read.TtsNew.TtsPlayerHelper.isPlaying();
    }

    public int getPlayState() {
        return playState;
    }

    /** The play state when the book is the current one, else idle. */
    public int getPlayStatus(int bookId) {
        return currentChapter != null && currentChapter.mBookId == bookId ? playState : PlayerState.IDLE;
    }

    public void setPlayState(int state, boolean notify) {
        playState = state;
        SPHelperCommon.getInstance().setBoolean("sp_ting_cur_is_playing", state == PlayerState.PLAYING);
        if (notify) {
            Intent intent = new Intent(ACTION_STATE);
            intent.putExtra("state", state);
            intent.putExtra("bookId", albumId);
            PluginRely.sendLocalBroadcast(intent);
            for (Tasker tasker : new ArrayList<>(taskers)) {
                tasker.onPlayerStateChanged(currentChapter, String.valueOf(state), state);
            }
            showNotification(state);
        }
    }

    /**
     * The media notification (VoiceService): shown with the chapter when it plays, its button
     * turned at a pause, taken down when the listening stops.
     */
    private void showNotification(int state) {
        String action;
        if (state == PlayerState.PLAYING && currentChapter != null) {
            action = VoiceService.ACTION_SHOW_NOTIFICATION;
        } else if (state == PlayerState.PAUSED && notified) {
            action = VoiceService.ACTION_UPDATE_NOTIFICATION;
        } else if ((state == PlayerState.IDLE || state == VoicePlayerState.STOPPED) && notified) {
            action = VoiceService.ACTION_CLEAR_NOTIFICATION;
        } else {
            return;
        }
        notified = !VoiceService.ACTION_CLEAR_NOTIFICATION.equals(action);
        registerButtons();
        Context context = APP.getAppContext();
        Intent intent = new Intent(action).setClass(context, VoiceService.class);
        if (currentChapter != null) {
            int index = playlist.indexOf(currentChapter);
            intent.putExtra(AudioNotificationServiceBase.KEY_TITLE, currentChapter.mBookName);
            intent.putExtra(AudioNotificationServiceBase.KEY_MESSAGE, currentChapter.mChapterName);
            intent.putExtra(AudioNotificationServiceBase.KEY_HAS_PRE, index > 0);
            intent.putExtra(AudioNotificationServiceBase.KEY_HAS_NEXT, index >= 0 && index + 1 < playlist.size());
        }
        intent.putExtra(AudioNotificationServiceBase.KEY_STATUS, state);
        context.startService(intent);
    }

    private void registerButtons() {
        if (buttons != null && buttonsContext == APP.getAppContext()) {
            return;
        }
        buttonsContext = APP.getAppContext();
        buttons = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(APP.getPackageName().length());
                int index = playlist.indexOf(currentChapter);
                if (ACTION_MEDIA_PLAY.equals(action)) {
                    if (playState == PlayerState.PLAYING) {
                        pause();
                    } else {
                        resumePlay();
                    }
                } else if (ACTION_MEDIA_NEXT.equals(action) && index >= 0 && index + 1 < playlist.size()) {
                    playTask(playlist.get(index + 1), true, null);
                } else if (ACTION_MEDIA_PRE.equals(action) && index > 0) {
                    playTask(playlist.get(index - 1), true, null);
                } else if (ACTION_MEDIA_EXIT.equals(action)) {
                    stop();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_MEDIA_PLAY, ACTION_MEDIA_PRE, ACTION_MEDIA_NEXT, ACTION_MEDIA_EXIT}) {
            filter.addAction(APP.getPackageName() + action);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            APP.getAppContext().registerReceiver(buttons, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            APP.getAppContext().registerReceiver(buttons, filter);
        }
    }

    public void changePlayState(int state, boolean notify) {
        if (state == PlayerState.PAUSED && player.isPlaying()) {
            player.pause();
        }
        setPlayState(state, notify);
    }

    /** The book's chapters changed (bought, downloaded): the current one is played again from where it was. */
    public void refreshBook(int bookId) {
        if (currentChapter != null && currentChapter.mBookId == bookId && playState != PlayerState.PLAYING) {
            currentChapter.isBuy = 1;
        }
    }

    /** An album was removed from the device: its chapters' files are gone. */
    public void onAlbumRemoved(int type, int bookId) {
        if (currentChapter != null && currentChapter.mBookId == bookId) {
            stop();
            currentChapter.mFilePath = null;
        }
    }

    // ---------------------------------------------------------------- player

    @Override
    public void onDurationChanged(int duration) {
        if (currentChapter != null) {
            currentChapter.mDuration = duration / 1000;
            for (Tasker tasker : new ArrayList<>(taskers)) {
                tasker.onMediaParepared(currentChapter, duration);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        setPlayState(state, true);
    }

    @Override
    public void onBufferProgress(int percent) {
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.onBufferingProgressChanged(currentChapter, percent);
        }
    }

    @Override
    public void onPlayError(Exception e) {
        setPlayState(PlayerState.IDLE, true);
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.onMediaError(0, 0, e);
        }
    }

    /** A chapter ended: the next of the play list plays (a preview ends the listening). */
    @Override
    public void onCompletion(boolean completed) {
        if (!completed || currentChapter == null) {
            return;
        }
        ChapterBean done = currentChapter;
        done.percent = 0;
        for (Tasker tasker : new ArrayList<>(taskers)) {
            tasker.onCompletion(done);
        }
        int index = playlist.indexOf(done);
        if (getPlaySource(done) != done.preAudioUrl && index >= 0 && index + 1 < playlist.size()) {
            playTask(playlist.get(index + 1), false, null);
        } else {
            setPlayState(VoicePlayerState.STOPPED, true);
        }
    }

    @Override
    public void onProgressChanged(int percent, int position, int duration) {
        if (currentChapter != null) {
            currentChapter.mPosition = position;
            currentChapter.percent = percent / 100f;
            for (Tasker tasker : new ArrayList<>(taskers)) {
                tasker.onPlayPositionChanged(currentChapter, position);
            }
        }
    }
}
