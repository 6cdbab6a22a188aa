/*
 * Keeps one process-wide FloatBookInfo and pushes changes in it to two kinds of receivers: the
 * handler built by a FloatConfig, and FloatingLayout views registered through addView and held
 * only weakly. updateFloatState is the central path: it writes the book state, records the last id
 * and status, notifies the handler, broadcasts the status locally and refreshes attached
 * DefaultFloatingView layouts. refreshFloatBook decides whether a newly opened book should replace
 * that state. Handler calls do nothing until setConfig receives a config on which build has run,
 * and addView and removeView must be called on the main thread.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.dj.qinxian.floatwindow.FloatWindowRely;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 悬浮球帮助类
 */
public class FloatWindowHelper {
    /**
     * Volatile so that other threads reading it in getInstance's unlocked check see a fully
     * constructed helper.
     */
    private static volatile FloatWindowHelper instance;
    private static final String TAG = "FloatWindowHelper";
    /**
     * Created lazily by the first addView and null until then, which is why every reader checks
     * for null; entries whose view was collected stay in the list until removeView prunes them.
     */
    private java.util.ArrayList<WeakReference<FloatingLayout>> layoutRefs;  // 用弱引用保存view
    /**
     * Null until ensureBookInfo runs, and null again after clearBookInfo.
     */
    private FloatBookInfo bookInfo;
    private FloatConfig config;
    private volatile boolean persistentShow;  // 控制悬浮球是否一直显示
    /**
     * Copied on every updateFloatState call, including the calls that return early while the
     * continue-read popup is showing.
     */
    private int lastBookId = -1;
    private int lastPlayStatus = -1;
    /**
     * Set only by updateFloatState when it defers because the continue-read popup is enabled, and
     * cleared only by onContinuePopupDismissed.
     */
    private boolean pendingRefresh = false; // 标记是否有待处理的刷新请求

    /**
     * 配置信息
     */
    public static class FloatConfig {
        // 是否可用
        boolean enabled = true;

        // 应用上下文
        Application application;

        // 页面类
        Class<? extends Activity>[] activityClasses;

        // 页面的tag
        String[] pageNames;

        // 回调
        FloatViewCallback handler;

        // 浮窗view的建造信息
        FloatingViewRegistry overlayBuilder;

        {
            // This initializer block runs before any constructor body, so each new config already
            // has the application and a FloatingViewRegistry bound to it.
            application = IreaderApplication.getInstance();
            overlayBuilder = new FloatingViewRegistry()
                    .setApplication(application);
        }

        public FloatConfig() {
        }

        public FloatConfig setActivityClasses(@NonNull Class<? extends Activity>... activityClasses) {
            this.activityClasses = activityClasses;
            return this;
        }

        public FloatConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public FloatConfig setPageNames(String... names) {
            this.pageNames = names;
            return this;
        }

        /**
         * Must run after the setters, because the handler is created from this config; until it
         * exists, every helper method that delegates to the handler does nothing.
         */
        public void build() {
            handler = new FloatingViewImp(this);
        }
    }

    private FloatWindowHelper() {
    }

    /**
     * Lazily creates the info with default values (playStatus 0, floatType 0), so the writes that
     * follow never hit null.
     */
    private void ensureBookInfo() {
        if (bookInfo == null) {
            LOG.D(TAG, "初始化悬浮窗书籍信息");
            bookInfo = new FloatBookInfo();
        }
    }

    /**
     * Double-checked locking: the unlocked first check keeps later calls lock-free, and the second
     * check stops two threads that both saw null from creating two instances.
     */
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
     * Compares by identity against each referent; it is only reached from addView after layoutRefs
     * has been created.
     */
    private boolean containsLayout(FloatingLayout contentView) {
        Iterator<WeakReference<FloatingLayout>> iterator = layoutRefs.iterator();

        while (iterator.hasNext()) {
            WeakReference<FloatingLayout> floatingLayoutWeakReference = iterator.next();
            if (floatingLayoutWeakReference != null && floatingLayoutWeakReference.get() == contentView) {
                return true;
            }
        }
        return false;
    }

    private void notifyBookInfo(FloatBookInfo note) {
        // Skipped silently when no config is set or build was never called; note may itself be
        // null.
        if (config != null && config.handler != null) {
            config.handler.setCallback(note);
        }
    }

    /**
     * 发送语音播放状态通知
     *
     * @param bookId     书籍ID
     * @param playStatus 播放状态
     */
    private void sendPlayStatusBroadcast(int bookId, int playStatus) {
        // Sends the status and book id under fixed action and extra keys, so local receivers
        // registered for this action get both values together.
        Intent intent = new Intent();
        intent.setAction("action_voice_play_update_status");

        // 添加播放状态
        intent.putExtra("param_voice_play_status", playStatus);
        // 添加书籍ID
        intent.putExtra("param_play_book_id", bookId);

        // 发送本地广播
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 判断是不是UI线程
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 从列表删除view
     */
    public void removeView(FloatingLayout contentView) {
        // Reports the misuse to CrashHandler first and then throws, so a background-thread call
        // fails at once instead of changing the list off the main thread.
        if (!isMainThread()) {
            RuntimeException allowNotInMainThread = new RuntimeException("FloatWindowHelper.removeView method should call in MainThread");
            CrashHandler.throwCustomCrash(allowNotInMainThread);
            throw allowNotInMainThread;
        }
        if (contentView == null) {
            return;
        }

        if (layoutRefs == null || layoutRefs.size() < 1) {
            return;
        }

        // 清理list中已经被回收的记录以及要删除的view
        int count = layoutRefs.size();
        // Walks from the end so that removing index i does not shift entries not yet visited. For
        // example, with three entries where 2 and 0 match, it removes 2, keeps 1, then removes 0;
        // null or collected references are dropped in the same pass.
        for (int i = count - 1; i >= 0; i--) {
            if (layoutRefs.get(i) == null || layoutRefs.get(i).get() == null || layoutRefs.get(i).get() == contentView) {
                layoutRefs.remove(i);
            }
        }
    }

    /**
     * 刷新悬浮窗书籍信息，用于切换在播的书籍数据
     *
     * @param bookItem 新打开书籍的数据信息
     */
    public void refreshFloatBook(BookItem bookItem) {
        // On the first call the info is fresh with floatType 0, which fails isFloatType, so the
        // new book is taken through the else branch.
        ensureBookInfo();

        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "当前显示的书籍信息：" + bookInfo.toString() + "\n 即将刷新的数据信息：" + bookItem.mFile);
        }

        // 当前有显示悬浮窗
        if (bookInfo.isFloatType()) {
            // When the book was opened from the bookshelf, it replaces the current one whatever
            // the play status is.
            if (ContinueReadManager.getFromBookshelf()) {
                bookInfo.filePath = bookItem.mFile;
                // Every replacement writes playStatus 0 and floatType 3, so afterwards isFloatType
                // is false and the next refreshFloatBook goes to the else branch and replaces
                // again.
                updateFloatState(bookItem.mBookID, bookItem.mType, 0, 3, bookItem.mName);
                if (PluginRely.isDebuggable()) {
                    LOG.D("ContinueRead", "之前显示的是有声，但是关闭了悬浮窗，需要刷新");
                }
            } else {
                // Only status 3 keeps the current book; any other status lets a different book
                // replace it, while the same book id leaves the state untouched.
                if (bookInfo.playStatus != 3) {
                    // 暂停状态 优先判断bookID相等，显示有声的逻辑
                    if (bookInfo.bookId != bookItem.mBookID) {
                        // 暂停状态 bookId不同，清除播放内容和悬浮窗类型
                        FloatWindowRely.updateSpeakState(false, String.valueOf(bookInfo.bookId));
                        // filePath is written here because updateFloatState does not set it.
                        bookInfo.filePath = bookItem.mFile;
                        updateFloatState(bookItem.mBookID, bookItem.mType, 0, 3, bookItem.mName);
                    } else {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("ContinueRead", "暂停播放，bookId相同，优先显示有声");
                        }
                    }
                } else {
                    // 播放状态 不应该清除之前的播放内容逻辑
                    if (PluginRely.isDebuggable()) {
                        LOG.D("ContinueRead", "正在播放，则显示当前在播内容即可，不需要刷新");
                    }
                }
            }
        } else {
            //没有显示悬浮窗
            bookInfo.filePath = bookItem.mFile;
            updateFloatState(bookItem.mBookID, bookItem.mType, 0, 3, bookItem.mName);
        }
    }

    /**
     * 重新发送上次的播放状态
     */
    public void resendLastStatus() {
        // Both fields start at -1 and are set by updateFloatState.
        sendPlayStatusBroadcast(lastBookId, lastPlayStatus);
    }

    public void hideFloat() {
        if (config != null && config.handler != null) {
            config.handler.hide();
        }
    }

    /**
     * Forwards to the handler's setPlaying; bookInfo is not changed.
     */
    public void setFloatEnabled(boolean enabled) {
        if (config != null && config.handler != null) {
            config.handler.setPlaying(enabled);
        }
    }

    public View getFloatView() {
        if (config != null && config.handler != null) {
            return config.handler.getView();
        }
        return null;
    }

    /**
     * After this, the next ensureBookInfo starts from defaults, so isFloatType stays false until
     * updateFloatState sets a float type.
     */
    public void clearBookInfo() {
        if (bookInfo != null) {
            bookInfo = null;
        }
    }

    /**
     * 获取持久显示模式状态
     * @return 是否开启持久显示模式
     */
    public boolean isPersistentShow() {
        return persistentShow;
    }

    public void showFloat() {
        if (config != null && config.handler != null) {
            config.handler.show();
        }
    }

    /**
     * Forwards to the handler's setExpanded, and does nothing before setConfig and build.
     */
    public void setFloatPaused(boolean paused) {
        if (config != null && config.handler != null) {
            config.handler.setExpanded(paused);
        }
    }

    /**
     * 处理续读弹窗消失事件
     */
    public void onContinuePopupDismissed() {
        // 重置pendingRefresh标记
        pendingRefresh = false;
        // Only the persistent-float group re-notifies here. It hands over the current bookInfo but
        // does not replay the broadcast or refresh layouts, both of which updateFloatState skipped
        // when it deferred.
        LOG.D(TAG, "续读弹窗已消失,显示悬浮窗");

        // 根据实验组类型决定下一步操作
        if (ABTestUtil.needPersistentFloatBall()) {
            // 确保悬浮窗显示
            notifyBookInfo(bookInfo);
        }
    }

    /**
     * The new config decides which handler every delegating method uses, and passing null turns
     * them all into no-ops.
     */
    public void setConfig(FloatConfig config) {
        LOG.I(TAG, "设置FloatWindowHelper配置: " + (config != null ? "非空" : "空"));
        this.config = config;
    }

    /**
     * 设置是否一直显示悬浮球
     * @param persistent 是否一直显示
     */
    public void setPersistentShow(boolean persistent) {
        this.persistentShow = persistent;
    }

    public void addView(FloatingLayout contentView) {
        if (!isMainThread()) {
            RuntimeException allowNotInMainThread = new RuntimeException("FloatWindowHelper.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(allowNotInMainThread);
            throw allowNotInMainThread;
        }
        if (contentView == null) {
            return;
        }
        if (layoutRefs == null) {
            layoutRefs = new ArrayList<WeakReference<FloatingLayout>>();
        }
        // Duplicates are ignored by identity; a newly added view is filled with the current
        // bookInfo at once, which is null if no state has been set yet.
        if (!containsLayout(contentView)) {
            WeakReference<FloatingLayout> contentViewSoftReference = new WeakReference<FloatingLayout>(contentView);
            layoutRefs.add(contentViewSoftReference);
            contentView.updateBook(bookInfo);
        }
    }

    /**
     * 刷新悬浮窗
     */
    public void refreshFloatView() {
        if (config != null && config.handler != null) {
            config.handler.dismiss();
        }
    }

    /**
     * 设置当前页面信息并通知悬浮窗
     * @param page 页面信息
     */
    public void setPage(String page) {
        // The page is stored in the shared info and also sent to the handler as its title.
        ensureBookInfo();

        bookInfo.page = page;
        if (config != null && config.handler != null) {
            config.handler.setTitle(page);
        }
    }

    /**
     * 更新悬浮窗状态
     * @param bookId 书籍ID
     * @param bookType 书籍类型
     * @param playStatus 播放状态
     * @param floatType 悬浮窗类型
     */
    public void updateFloatState(int bookId, int bookType, int playStatus, int floatType, String bookName) {
        // 添加状态更新日志
        LOG.I(TAG, String.format("更新悬浮窗状态: bookId=%d, bookType=%d, playState=%d, floatType=%d, bookName=%s",
                bookId, bookType, playStatus, floatType, bookName));

        // The fields are written before the group check, so even a deferred update changes what
        // later readers of bookInfo and lastBookId see.
        ensureBookInfo();

        bookInfo.bookId = bookId;
        bookInfo.bookType = bookType;
        bookInfo.playStatus = playStatus;
        bookInfo.floatType = floatType;
        bookInfo.bookName = bookName;
        lastBookId = bookId;
        lastPlayStatus = playStatus;

        // In the persistent group, while the continue-read popup is enabled, the method returns
        // early and leaves the handler, the broadcast and the layouts untouched.
        if (ABTestUtil.needPersistentFloatBall()) {
            LOG.D(TAG, "实验组2/3,持续显示悬浮球");
            // 实验组2/3：使用新逻辑
            if (ContinueReadManager.getContinueReadEnabled()) {
                LOG.D(TAG, "续读弹窗正在显示,等待其消失后再显示悬浮窗");
                // 续读弹窗在显示,设置标志等待其消失后再显示悬浮窗
                pendingRefresh = true;
                return;
            } else {
                // 续读弹窗未显示,直接通知更新悬浮窗信息
                notifyBookInfo(bookInfo);
            }
        } else {
            LOG.D(TAG, "对照组/实验组1,使用线上逻辑");
            // 对照组/实验组1：使用线上逻辑
            // 直接通知更新悬浮窗信息
            notifyBookInfo(bookInfo);
        }

        // 重新发送上次的播放状态
        resendLastStatus();

        // Refreshes only layouts that are DefaultFloatingView instances attached to a window; null
        // and collected references are skipped but stay in the list.
        if (layoutRefs != null) {
            if (layoutRefs.isEmpty()) {
                return;
            }

            Iterator<WeakReference<FloatingLayout>> iterator = layoutRefs.iterator();
            while (true) {
                // 是否没有下一个
                if (!iterator.hasNext()) {
                    return;
                }
                // 获取下一个悬浮窗布局控件，这是个 WeakReference 持有
                WeakReference<FloatingLayout> next = iterator.next();
                if (next == null) {
                    continue;
                }

                if (next.get() == null) {
                    continue;
                }

                // 获取 View 布局中的实例
                FloatingLayout floatingLayout = next.get();

                if (floatingLayout instanceof DefaultFloatingView) {
                    if (floatingLayout.isAttachedToWindow()) {
                        // 刷新数据
                        floatingLayout.updateBook(bookInfo);
                    }
                }
            }
        }
    }

    /**
     * 更新悬浮窗进度
     * @param per 进度
     */
    public void updateFloatProgress(float per) {
        // Unlike updateFloatState, the progress reaches every live layout, whatever its type and
        // whether or not it is attached.
        if (config != null && config.handler != null) {
            config.handler.setProgress(per);
        }

        if (layoutRefs == null || layoutRefs.size() <= 0) {
            return;
        }

        for (WeakReference<FloatingLayout> nextFloatLayout : layoutRefs) {
            if (nextFloatLayout == null) {
                continue;
            }
            if (nextFloatLayout.get() == null) {
                continue;
            }

            nextFloatLayout.get().setScale(per);
        }
    }
}
