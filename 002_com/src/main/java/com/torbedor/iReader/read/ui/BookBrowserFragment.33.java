/*
 * Runs the reading screen: it drives the native layout engine (layoutCore) over the current
 * AbsBook, and handles highlights, cloud bookmark sync, TTS playback, chapter-order loading and
 * analytics events. Most methods share the book, layoutCore, configChanger and highLighter fields
 * and expect them to be set before they run. Leaving the reader goes through
 * closeBookAndDeleteCache or exitReader2, which reports events, closes the engine, sets the
 * activity result, notifies the shelf and then releases views and reader state. Cloud bookmark
 * results come back on a callback and are passed to the handler, which receives message 2006.
 */
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.cloud.CloudBookManager;
import com.dj.qinxian.db2.NoteDao;
import com.dj.qinxian.db2.ServerIdeaNumDao;
import com.dj.qinxian.util.FileUtil;
import com.dj.qinxian.vip.VipStateManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bookChapUpdate.ChapUpdateHelper;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.bookshelf.item.ShelfItemState;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cloud3.vo.CloudBookCallback;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.task.NormeZaTaskManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.task.dialog.TaskDialogLogger;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Host activity; restoreReadMode reads and requests its screen orientation through this field.
     */
    Activity_BookBrowser_TXT activity;
    /**
     * 是否为首次加载
     */
    boolean firstLoad = true;
    /**
     * 是否加入书架
     */
    boolean addedToShelf;

    /**
     * Current book; restoreReadMode, startTtsPlayback and exitReader2 read it directly, so they
     * expect it to be set.
     */
    public AbsBook book;
    /**
     * 驱动层jni直接接触的引擎
     */
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    /**
     * Receives cloud bookmarks after a fetch and is recycled when the reader exits.
     */
    HighLighter highLighter;

    /**
     * Compared by identity in removeRecordBook against the manager's current back-record entry,
     * which is cleared when they match.
     */
    ChapterRecBookManager.RecordBookInfo recordBookInfo;
    /**
     * Cleared once a cloud bookmark fetch returns at least one record.
     */
    private boolean cloudSyncChecking;
    /**
     * Holds the first record of the most recent non-empty cloud bookmark fetch.
     */
    private CloudBookInfo cloudBookInfo;
    private ChapterListController chapterListController;
    private LinearLayout goldPopLayout;
    private FrameLayout adBannerLayout;
    /**
     * Dismissed and set to null during exit so the dialog does not outlive the reader.
     */
    private AlertDialog alertDialog3;
    /**
     * When this and bookCityOpened are both false, exit sets result code 4 with reading-state
     * extras.
     */
    private boolean isExiting;
    private boolean bookCityOpened;
    private boolean pendingRefresh;
    /**
     * Passed to ExperienceOpenBookManager.closeBook on exit.
     */
    private boolean adLoaded2;

    /**
     * When true, exit sends chapter-update type "3" for this book and puts the flag into the
     * result intent.
     */
    private boolean removeBookUpdate;
    private BookHighLight bookHighLight;
    /**
     * 计阅豆时长的代理
     */
    private ReadTaskProgressProxy readTaskProxy;

    public String bookType2 = "";
    /**
     * 读取阅读模式
     */
    private int initialMode = 1;

    private TtsCallback ttsCallback;
    /**
     * Sent with readTime in the TTS play bundle.
     */
    private boolean ttsOpenIsFirst;
    private long readTime;
    /**
     * Reset to false only when the gold pop layout is actually removed from its parent.
     */
    private boolean bookmarkShown;

    /**
     * Registered with TtsPlayerHelper on every playback start.
     */
    private final TtsStateCallback ttsStateCallback;

    /**
     * Time of the last TTS analytics event, used to throttle repeat events to one per 500 ms.
     */
    private long lastAudioSyncTime;

    /**
     * 停止自动滚屏，并把横屏和滚动翻页恢复为普通阅读模式
     */
    private void restoreReadMode() {
        // Auto-scroll is stopped first, whatever the orientation and effect state.
        if (layoutCore != null) {
            layoutCore.onStopAutoScroll();
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            // In multi-window mode the method returns here, which also skips the effect-mode reset
            // below.
            if (APP.isInMultiWindowMode) {
                return;
            }
            // Fixed-layout books keep their orientation; otherwise the current orientation is
            // saved into the config before orientation 0 is requested.
            if (!book.isFixedLayout()) {
                configChanger.screenDirectionTo(activity.getRequestedOrientation());
                activity.setRequestedOrientation(0);
            }
            // Called even for fixed-layout books, so listeners always learn about the direction
            // change.
            onReadModeChanged(true);
        }
        // Effect mode 3 is switched back to normal read mode with effect 1, honouring fixed
        // layout.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            configChanger.readModeTo(Config_Read.ReadMode.Read);
            configChanger.turnBookEffectTo(1, book.isFixedLayout());
            onReadModeChanged(false);
        }
    }

    /**
     * The stored highlight is dropped before highlight mode is left, so the exit does not act on a
     * stale highlight.
     */
    private void resetBookHighLight() {
        bookHighLight = null;
        exitHighlightMode(true);
    }

    /**
     * A null book is allowed here; the delete call then gets a null item, and notes and idea
     * counts are removed only when an item exists.
     */
    private void closeBookAndDeleteCache() {
        BookItem item = book == null ? null : book.getBookItem();
        AbsBook.deleteBookAsync(item, true, false);
        if (item != null) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "bookid=" + item.mBookID + ",bookName=" + item.mName);
            }
            NoteDao.getInstance().delete(item.mBookID);
            ServerIdeaNumDao.getInstance().delete(item.mBookID);
        }
        exitReader2();
    }

    private void exitReader2() {
        // Tells the chapter-update helper, with type "3", that this book was opened from an update
        // entry.
        if (removeBookUpdate) {
            new ChapUpdateHelper().sendUpdate("3", getBookIdentifier());
        }

        // 退出时需要停止TTS播放
        removeTtsViews();
        reportQuitReading("exitReader");
        // 退出阅读引擎时 清除合书的状态值
        APP.clearBookStatus();

        // Read-task progress is saved only when the task manager is valid and the book id text
        // passes the timestamp check.
        if (readTaskProxy.isReadTaskManagerValid() && isValidTimeStamp(getBookIdText())) {
            readTaskProxy.updateReadTaskPoint();
        }
        // Any exception in this block is only logged; the cleanup after the block (views, serial
        // cache, reader state) still runs.
        try {

            ContinueReadManager.refreshBookItem(book.getBookItem());
            ContinueReadManager.setHasOpenedBook(false);

            ArrayMap<String, String> tempArr = new ArrayMap<>();
            String bid = String.valueOf(book.getBookItem().mBookID);
            // For resource type 1 the event's bid is the resource id and cid is the book id;
            // otherwise bid is the book id and cid is the chapter index of the current engine
            // position, e.g. book 42 at chapter 7 gives bid=42, cid=7.
            if (book.getBookItem().mResourceType == 1) {
                tempArr.put("bid", String.valueOf(book.getBookItem().mResourceId));
                tempArr.put("cid", bid);
            } else {
                tempArr.put("bid", bid);
                tempArr.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", tempArr);

            if (ExperienceOpenBookManager.getInstance().isExperienceOpened()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), adLoaded2);
            }

            setTmpInsertBook(false);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            // The tap at (0,0) and cancelOpen run before the engine is closed, so pending opens
            // are cancelled first.
            if (book != null) {
                book.handleTap(0.0F, 0.0F);
                layoutCore.cancelOpen();
            }
            if (highLighter != null) {
                highLighter.recycle();
            }
            if (layoutCore != null) {
                layoutCore.close();
            }

            // 非直接退出
            if (!isExiting && !bookCityOpened) {
                // Result code 4 is set on both the fragment and the host activity so either caller
                // can read the reading state.
                Intent intent = new Intent();
                // 是否看完最后一页
                intent.putExtra("isOverStatus", isReadOver());
                // 是否是章节更新的小书籍打开的。
                intent.putExtra("mIsRemoveBookUpdate", removeBookUpdate);
                intent.putExtra("back_from", "read_book");
                setResult(4, intent);
                getActivity().setResult(4, intent);
                isExiting = false;
            }

            sendBookStoreRefreshBroadcast();
            BookItem bookItem = book.getBookItem();
            CloudBookManager.getInstance().reportDeviceInfo(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            EBK3ChapDownloadKey.getInstance().clearKey(bookItem.mFile);

            // ShelfItemState fields carry book data under other names (total = resource type, rank
            // = book id, selected = folder shelf), so the handler for message 1111115 must read
            // them the same way.
            if (APP.mBookShelfHandler != null) {
                ShelfItemState shelfItemState = new ShelfItemState();
                shelfItemState.total = bookItem.mResourceType;
                shelfItemState.url = bookItem.mFile;
                shelfItemState.text = bookItem.mCoverPath;
                shelfItemState.count = bookItem.mType;
                shelfItemState.name = bookItem.mName;
                shelfItemState.rank = bookItem.mBookID;
                shelfItemState.selected = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);
                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = shelfItemState;
                APP.mBookShelfHandler.sendMessage(msg);
            }

            if (alertDialog3 != null) {
                alertDialog3.dismiss();
                alertDialog3 = null;
            }

        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        // Runs whether or not the try block threw.
        releaseViews();

        // 退出阅读器清理连载缓存和任务
        NormeZaUtil.clearSerialCache(getBookId4());
        NormeZaTaskManager.cancelAll();
        // Clears the temporary-insert id and path for this book after the serial cache and tasks
        // are cleared.
        DBAdapter.getInstance().resetTmpInsertBookIdAndPath(getBookId4(), getBookFilePath());
        clearReaderState();
        releaseReader();

        LOG.D("NewUserTaskDialog", "推出阅读器， 是否是首次冷启：" + APP.isNewUserFirstLaunch + ", 是否是投放书籍：" + isToufangSource());
        TaskDialogLogger.log("检测", "退出阅读器 检测是否需要弹窗 是否冷启：" + APP.isNewUserFirstLaunch + ", 是否是投放书籍：" + isToufangSource());
        Util.overridePendingTransition(getActivity(), 0, R.anim.anim_book_read_out);
    }

    private void trackMembershipPopup(boolean isClick, String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "会员到期弹窗");
            jsonObject.put("content", "会员到期弹窗");
            jsonObject.put("item_id", getBookId4());
            jsonObject.put("chapters_id", getChapterNumber());
            // The button field is added only for a non-empty name; isClick then picks the click or
            // popup event name.
            if (!TextUtils.isEmpty(buttonName)) {
                jsonObject.put("button", buttonName);
            }
            String eventName = isClick ? "click_window" : "popup_Window";
            MineRely.sensorsTrack(eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackChangeBookButton(String text) {
        // Tracking failures are swallowed so analytics never interrupts the reader.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "换书悬浮按钮");
            jsonObject.put("content", text);
            SensorsTrackHelper.track2("click_reading_content", jsonObject);
        } catch (Exception e) {
        }
    }

    private void trackGetReadingContent() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "换书悬浮按钮");
            SensorsTrackHelper.track2("get_reading_content", jsonObject);
        } catch (Exception e) {
        }
    }

    private void trackTtsBusiness(String posName, String button) {
        // Throttle: with the last event at t=1000 ms, a call at 1400 is dropped and one at 1500 is
        // sent; the timestamp is updated only after a successful track.
        if (System.currentTimeMillis() < lastAudioSyncTime + 500) {
            // 防重复埋点
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", getFragmentScreenName());
            jsonObject.put("block", "音文同步按钮");
            jsonObject.put("position", "TTS听书AI朗读");
            jsonObject.put("content", "听书业务");
            jsonObject.put("button", button);
            SensorsTrackHelper.track2(posName, jsonObject);
            lastAudioSyncTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the engine or context is missing, or when view creation throws.
     */
    private MainView createMainView(LayoutCore layoutCore) {
        MainView view = null;
        try {
            if (layoutCore == null || getContext() == null) {
                return null;
            }
            view = layoutCore.createMainView(getContext());
        } catch (Exception e) {
            LOG.e(e);
        }
        return view;
    }

    /**
     * TTS is allowed only when the book reports hasPrev; otherwise a toast is shown and false is
     * returned.
     */
    final boolean tryStartTts() {
        boolean canTTS = book != null && book.hasPrev();
        if (canTTS) {
            VipStateManager.getInstance().refreshVip();
            startTts();
        } else if (PluginRely.isDebuggable()) {
            LOG.D("TTS", "当前书籍没有版权，不支持tts");
        }

        if (!canTTS) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        return true;
    }

    /**
     * 拉取云端书签和进度
     */
    private void loadCloudBookMarks() {
        // onFinish always posts a bookmark refresh to the handler, even for an empty list; only a
        // non-empty list stores the first record and sends message 2006.
        CloudBookManager.getInstance().fetchBookMarks(this.layoutCore, this.book.getBookItem().mID, new CloudBookCallback() {
            @Override
            public void onError(int error) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("handleAlertCloudSys", "handleAlertCloudSys: 阅读页打开书 请求服务端进度数据，请求失败 " + error);
                }
            }

            @Override
            public void onFinish(ArrayList arr) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (highLighter != null && book != null) {
                            highLighter.setBookMarks(book.getBookMarks());
                            layoutCore.onRefreshPage(false);
                        }
                    }
                });
                // A null list counts as empty, so no cloud info is stored.
                int size = arr == null ? 0 : arr.size();
                if (layoutCore != null && book != null && size > 0) {
                    cloudBookInfo = (CloudBookInfo) arr.get(0);
                    cloudSyncChecking = false;
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(2006);
                    }
                }
            }
        });
    }

    private void startTtsPlayback() {
        // Falls back to a type-based cover URL when the local cover path is empty or the file is
        // missing.
        String coverPath = PATH.getBookCoverPath(book.getBookItem().mFile);
        if (TextUtils.isEmpty(coverPath) || !FileUtil.fileExists(coverPath)) {
            coverPath = BookshelfSyncManager.getCoverUrlForType(book.getBookItem().mType, book.getBookItem().mBookID);
        }
        String chapName = (layoutCore.getChapterNameCur() == null ? "版权信息" : layoutCore.getChapterNameCur());
        // The local variable shadows the book field, so this.book is used for book data; the flag
        // is true when the book has no prev or the current page is a fee page.
        TTSSaveBean book = TtsUtils.createSaveBean(this.book.getBookItem().mBookID,
                this.book.getBookItem().mFile,
                this.book.getPosition(),
                this.book.getChapterIndex(),
                chapName, !this.book.hasPrev() || layoutCore.isHtmlFeePageCur(),
                coverPath);

        // The callback is attached only when no player exists for this file path, which avoids
        // registering it twice.
        if (TtsPlayerHelper.findPlayer(getBookFilePath()) == null) {
            TtsPlayerHelper.attachCallback(getBookId4(), getBookFilePath(), ttsCallback);
        }

        TtsPlayerHelper.setStateCallback(ttsStateCallback);
        Bundle param = new Bundle();
        param.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, ttsOpenIsFirst);
        param.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, readTime);
        TtsPlayerHelper.play(book, true, true, param);
    }

    /**
     * 获取书籍的章节顺序信息，成功后加载对应章节
     */
    private void loadReadOrder(int blockChapterIndex, String path) {
        // On result 0 the cached order map is cleared, the chapter block is refreshed, and the
        // order page is requested for the chapter before blockChapterIndex, clamped at 0 (index 5
        // gives 4, index 0 gives 0).
        mPresenter.loadChapterOrder(path, new BookBrowserPresenter.ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    if (BookBrowserPresenter.readOrderMap != null) {
                        BookBrowserPresenter.readOrderMap.clear();
                    }

                    refreshChapterBlock(20, blockChapterIndex);
                    // The page load runs only while the view is still attached, since the callback
                    // may arrive after detach.
                    if (mPresenter.isViewAttached()) {
                        mPresenter.loadOrderPage(getBookIdText(), Math.max(blockChapterIndex - 1, 0));
                    }
                }
            }
        });
    }

    /**
     * A patch page is removed instead of turned, and a fee page blocks turning; only other pages
     * advance and call onReadBackHook.
     */
    private void turnToNextPage() {
        if (layoutCore != null) {
            if (layoutCore.isPatchPageCur()) {
                removePatchAndRefresh(false);
            } else if (!layoutCore.isHtmlFeePageCur()) {
                layoutCore.onNextPage(0, 0);
                onReadBackHook();
            }
        }
    }

    private void dismissGoldPop() {
        if (PluginRely.isDebuggable()) {
            LOG.D("addGoldPop", "dissmissGoldPop start");
        }
        // Removal happens only when the layout is attached, so repeated calls do nothing.
        if (goldPopLayout != null && goldPopLayout.getParent() != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("addGoldPop", "removeView");
            }
            ((ViewGroup) goldPopLayout.getParent()).removeView(goldPopLayout);
            bookmarkShown = false;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("addGoldPop", "dissmissGoldPop end");
        }
    }

    private void removeRecordBook() {
        ChapterRecBookManager.RecordBookInfo recordBookInfo = ChapterRecBookManager.getInstance().findRecordInfoById(getBookId4());
        // The book is removed from the shelf only when the manager holds no record book, a record
        // exists for this id, and the user added it to the shelf neither here nor through the
        // record.
        if (!ChapterRecBookManager.getInstance().hasRecordBook() && recordBookInfo != null && !addedToShelf && !recordBookInfo.isHasClickAddToBookShelf()) {
            if (book != null) {
                ChapterRecBookManager.getInstance().justDeleteBookFromBookShelf(book.getBookItem());
            }
        }
        // Identity comparison clears the manager's current back-record only when it is the one
        // held by this fragment.
        if (this.recordBookInfo != null && this.recordBookInfo == ChapterRecBookManager.getInstance().getCurrentBackRecordBookInfo()) {
            ChapterRecBookManager.getInstance().setCurrentBackRecordBookInfo(null);
        }
    }

}
