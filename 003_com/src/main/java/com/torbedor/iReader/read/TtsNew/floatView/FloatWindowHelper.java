/*
 * Process-wide singleton that keeps the current book's playback state for the floating audio
 * window and pushes it to one configured FloatWindow and to registered FloatingLayout views.
 * showFloatWindow, which refreshBook also calls, writes the shared BookPlaybackState and hands it
 * to the window, unless an A/B branch defers it while the cold-read dialog is active. It then
 * sends the book id and status as a local broadcast and updates attached FloatBallLayout views.
 * Layouts are held through weak references and must be added and removed on the main thread.
 * Window calls do nothing until setConfig supplies a config whose build has created its
 * floatWindow.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.dj.guaman.controller.ComicReaderController;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FloatWindowHelper {
    private static final String TAG = "FloatWindowHelper";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed helper.
     */
    private static volatile FloatWindowHelper instance;
    /**
     * Weak references, so registered views can still be collected; the list is created lazily in
     * addLayout and stays null until then.
     */
    private ArrayList<WeakReference<FloatingLayout>> layouts;

    /**
     * Copies of the last id and play state given to showFloatWindow; both are -1 until the first
     * call, and releaseBookState does not reset them, so broadcastCurrentStatus keeps reporting
     * them.
     */
    private int bookId = -1;
    private int playStatus = -1;
    private boolean pendingShow = false;

    private BookPlaybackState bookState;
    private FloatWindowConfig config;

    /**
     * Only stored by setVisible and read by isVisible; nothing in this class shows or hides the
     * window based on it.
     */
    private volatile boolean visible;

    private FloatWindowHelper() {
    }

    public static FloatWindowHelper getInstance() {
        if (instance == null) {
            synchronized (FloatWindowHelper.class) {
                if (instance == null) {
                    instance = new FloatWindowHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a fresh state lazily, so after releaseBookState the next caller starts from an empty
     * BookPlaybackState.
     */
    private void ensureBookState() {
        if (bookState == null) {
            LOG.D(TAG, "初始化悬浮窗书籍信息");
            bookState = new BookPlaybackState();
        }
    }

    private static boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, so such threads count as not
        // main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void applyBookState(BookPlaybackState state) {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.setBookState(state);
        }
    }

    /**
     * Local broadcast, so only receivers in this app process see it; they read the status and book
     * id from the two extras.
     */
    private void sendPlayStatusBroadcast(int bookId, int state) {
        Intent intent = new Intent();
        intent.setAction("action_voice_play_update_status");
        intent.putExtra("param_voice_play_status", state);
        intent.putExtra("param_play_book_id", bookId);
        PluginRely.sendLocalBroadcast(intent);
    }

    public void broadcastCurrentStatus() {
        sendPlayStatusBroadcast(bookId, playStatus);
    }

    /**
     * Decides whether a newly opened book replaces what the float window shows; book must be
     * non-null because its fields are read. Example: the state is active, paused, and showing book
     * 10, and no read record is flagged. Refreshing with book 12 closes book 10's progress bar and
     * shows book 12 with playState 0 and float type 3. If book 10 were playing (playState 3),
     * nothing would change.
     */
    public void refreshBook(BookItem book) {
        ensureBookState();
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "当前显示的书籍信息：" + bookState.toString()
                    + "\n 即将刷新的数据信息：" + book.mFile);
        }
        if (bookState.isActive()) {
            // When the read-record flag is set, the new book always replaces the shown one, even
            // if audio is playing.
            if (ContinueReadHelper.isReadRecordFlag()) {
                bookState.file = book.mFile;
                showFloatWindow(book.mBookID, book.mType, 0, 3, book.mName);
                if (PluginRely.isDebuggable()) {
                    LOG.D("ContinueRead", "之前显示的是有声，但是关闭了悬浮窗，需要刷新");
                }
            } else {
                if (bookState.playState == 3) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("ContinueRead", "正在播放，则显示当前在播内容即可，不需要刷新");
                    }
                } else if (bookState.bookId != book.mBookID) {
                    ComicReaderController.closeProcessBar(false, bookState.bookId);
                    bookState.file = book.mFile;
                    showFloatWindow(book.mBookID, book.mType, 0, 3, book.mName);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("ContinueRead", "暂停播放，bookId相同，优先显示有声");
                    }
                }
            }
        } else {
            // Nothing active is shown, so the new book is shown directly.
            bookState.file = book.mFile;
            showFloatWindow(book.mBookID, book.mType, 0, 3, book.mName);
        }
    }

    public void removeLayout(FloatingLayout layout) {
        // Reports the misuse to the crash handler first, then still throws so the caller fails.
        if (!isMainThread()) {
            RuntimeException exception = new RuntimeException(
                    "FloatWindowHelper.removeView method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }
        if (layout != null && layouts != null && layouts.size() >= 1) {
            // Walks backwards so removing an index does not skip the next entry; cleared
            // references are pruned on the way, and every entry pointing to this layout is
            // removed.
            for (int i = layouts.size() - 1; i >= 0; i--) {
                if (layouts.get(i) == null || layouts.get(i).get() == null) {
                    layouts.remove(i);
                } else if (layouts.get(i).get() == layout) {
                    layouts.remove(i);
                }
            }
        }
    }

    public void onPause() {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.pause();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Drops only the held state; the window and layouts keep whatever they were last given.
     */
    public void releaseBookState() {
        if (bookState != null) {
            bookState = null;
        }
    }

    public View getFloatView() {
        if (config != null && config.floatWindow != null) {
            return config.floatWindow.getView();
        }
        return null;
    }

    public void setFloatShown(boolean show) {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.setShown(show);
        }
    }

    public void onResume() {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.resume();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Applies to the window and to every live layout; cleared references are skipped here but not
     * removed.
     */
    public void setFloatAlpha(float alpha) {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.setAlpha(alpha);
        }

        if (layouts != null && layouts.size() > 0) {
            for (WeakReference<FloatingLayout> layout : layouts) {
                if (layout == null || layout.get() == null) {
                    continue;
                }
                layout.get().updateAlpha(alpha);
            }
        }
    }

    public void showFloatWindow(int bookId, int bookType, int playState, int state, String bookName) {
        LOG.I(TAG, String.format("更新悬浮窗状态: bookId=%d, bookType=%d, playState=%d, floatType=%d, bookName=%s",
                bookId, bookType, playState, state, bookName));
        // Fields are recorded before the A/B check, so a deferred show still has the latest book
        // when onColdReadDismissed applies it.
        ensureBookState();
        bookState.bookId = bookId;
        bookState.bookType = bookType;
        bookState.playState = playState;
        bookState.floatType = state;
        bookState.bookName = bookName;
        this.bookId = bookId;
        this.playStatus = playState;

        if (ABTestUtil.needPersistentFloatBall()) {
            LOG.D(TAG, "实验组2/3,持续显示悬浮球");

            // Returning here also skips the broadcast and the layout update; onColdReadDismissed
            // later reapplies the state only to the window.
            if (ContinueReadHelper.isTtsActive()) {
                LOG.D(TAG, "续读弹窗正在显示,等待其消失后再显示悬浮窗");
                pendingShow = true;
                return;
            }
            applyBookState(bookState);
        } else {
            LOG.D(TAG, "对照组/实验组1,使用线上逻辑");
            applyBookState(bookState);
        }

        broadcastCurrentStatus();
        if (layouts != null && !layouts.isEmpty()) {
            for (WeakReference<FloatingLayout> layout : layouts) {
                if (layout == null || layout.get() == null) {
                    continue;
                }
                FloatingLayout job = layout.get();
                // Only FloatBallLayout views that are attached get the new state; other layouts
                // receive the state only when added.
                if (job instanceof FloatBallLayout && job.isAttachedToWindow()) {
                    job.setBookState(bookState);
                }
            }
        }
    }

    public void addLayout(FloatingLayout layout) {
        if (!isMainThread()) {
            RuntimeException exception = new RuntimeException(
                    "FloatWindowHelper.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }

        // A null layout is ignored after the thread check has passed.
        if (layout == null) {
            return;
        }
        if (layouts == null) {
            layouts = new ArrayList<>();
        }

        // Identity check prevents double registration; the new layout gets the current state at
        // once, which is null if no book has been recorded yet.
        if (!containsLayout(layout)) {
            layouts.add(new WeakReference<>(layout));
            layout.setBookState(bookState);
        }
    }

    /**
     * Relies on layouts being non-null; addLayout creates the list before calling this.
     */
    private boolean containsLayout(FloatingLayout layout) {
        for (WeakReference<FloatingLayout> ref : layouts) {
            if (ref != null && ref.get() == layout) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the config as given; it does not call build, and a null config turns every window
     * call into a no-op.
     */
    public void setConfig(FloatWindowConfig config) {
        LOG.I(TAG, "设置FloatWindowHelper配置: " + (config != null ? "非空" : "空"));
        this.config = config;
    }

    /**
     * 设置当前朗读文本
     */
    public void setCurrentText(String text) {
        // The text is also kept on the state, so it persists even when no window is configured.
        ensureBookState();
        bookState.currentText = text;
        if (config != null && config.floatWindow != null) {
            config.floatWindow.setText(text);
        }
    }

    public void onStop() {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.stop();
        }
    }

    public void setFloatPlaying(boolean playing) {
        if (config != null && config.floatWindow != null) {
            config.floatWindow.setPlaying(playing);
        }
    }

    /**
     * In the persistent-ball group this hands the window whatever state is held now, which is null
     * if releaseBookState ran or nothing was shown.
     */
    public void onColdReadDismissed() {
        pendingShow = false;
        LOG.D(TAG, "续读弹窗已消失,显示悬浮窗");
        if (ABTestUtil.needPersistentFloatBall()) {
            applyBookState(bookState);
        }
    }


    /**
     * Builder for the float window; the setters return this for chaining, and build must be called
     * last, because floatWindow stays null until then.
     */
    public static class FloatWindowConfig {

        String[] tags;
        boolean enabled = true;
        Application application;
        Class<? extends Activity>[] activities;
        FloatParams params;
        FloatWindow floatWindow;

        public FloatWindowConfig() {
            application = IreaderApplication.getInstance();
            // Floating parameters are bound to the application instance taken at construction.
            params = new FloatParams().application(application);
        }

        public FloatWindowConfig setTags(String... tags) {
            this.tags = tags;
            return this;
        }

        public FloatWindowConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public FloatWindowConfig setActivities(@NonNull Class<? extends Activity>... activities) {
            this.activities = activities;
            return this;
        }

        public void build() {
            // Each call creates a new FloatWindowFactory from this config's current fields and
            // replaces any earlier window.
            floatWindow = new FloatWindowFactory(this);
        }

    }

}
