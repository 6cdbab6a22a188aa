/*
 * Hosts a reading session: it holds the open book, its layout core and the view tree that draws
 * pages, and answers many small queries from them with 0 or "" fallbacks when the book or its book
 * item is not loaded. convertToEpub builds a second layout core through EpubConverter, adds that
 * core's MainView to bookView parked below the screen, and waits on a LiveData for the result; on
 * success it moves the new core to the current page and slides the view in. Other helpers track
 * read duration, pick chapter-end red envelope tasks, detach ad views from old parents, and fetch
 * the serial update-notify state over HTTP.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import androidx.lifecycle.Observer;
import com.dj.qinxian.R;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressInfo;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressListener;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.ui.Fetcher.TimeChallengeFetcher;
import com.torbedor.iReader.read.ui.bean.NameValueBean;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIEventCallback,
        JNITokenLoader, ReadBrowserCallback, GlobalObserver.EpubFontSwitchObserver {

    /**
     * Most getters below check both this and its getBookItem() for null and fall back to 0 or "",
     * so they are callable before a book is opened.
     */
    public AbsBook book;
    public MainView mainView;
    /**
     * Source of the current catalog item for chapter name and id lookups; convertToEpub reads its
     * current page index but never replaces this field with the converter's core.
     */
    public LayoutCore layoutCore;
    public BookView bookView;
    ReadMenu_Bar readMenuBar;
    FeeListener bookEventHelper;
    private JNIDividePageCallback dividePageCallback;

    private CoreClassHelper bookOpenTracker = new CoreClassHelper();

    /**
     * 用于标记是否添加到书架
     */
    boolean addedToShelf;
    /**
     * Used as the bookId query value of the update-notify request and as the fallback id in
     * getBookIdOrDefault when the book id text is "0".
     */
    String htmlFeeOrderKey;
    /**
     * Written only by the update-notify response, and only when it parses with code 0 and has a
     * body; otherwise it keeps its previous value.
     */
    boolean serialNotified;
    /**
     * May be null; the duration getters then return 0, and getRedEnvelopeBean hands it to the time
     * challenge bean as is.
     */
    private ReadDuration pageDurationTracker;
    private ChapterController chapterListView;
    private IAdView pageAd;
    private List<Integer> adIdList;

    /**
     * Returned unchanged by getReadFlag.
     */
    private int currentPageIndex;
    /**
     * Returned unchanged by getBookTitle.
     */
    private String openBookSource;
    /**
     * Created lazily by getChapDownloadCallback and reused on later calls.
     */
    private EpubProgressListener epubProgressListener;
    /**
     * 文本阅读页面宽度
     */
    private int pageWidth = -1;

    /**
     * 文本阅读页面高度
     */
    private int pageHeight = -1;

    /**
     * Created lazily by getFragmentHelper with this fragment, then reused.
     */
    private FragmentHelper pageHelper;

    /**
     * 切换到EPUB阅读的帮助类
     */
    private EpubConverter epubConverter;

    /**
     * 切换到EPUB阅读所用到的Observer
     */
    private Observer<MsgLiveData.Message2<NameValueBean>> epubSwitchObserver;

    /**
     * 切换到EPUB阅读所用到的LiveData
     */
    private MsgLiveData<NameValueBean> epubSwitchLiveData;

    /**
     * 是否切换成了EPUB
     */
    private boolean epubConverted;

    /**
     * Recorded only after the converter's layout core was created successfully.
     */
    private String bookPath;
    private boolean hasPendingPage;

    /**
     * Keyed by chapter id; getRedEnvelopeTask dereferences it once the bottom-hidden check passes,
     * so it must be set before then.
     */
    private SparseArray<RedEnvelopesTask> redEnvelopesByChapter;

    /**
     * 切换成EPUB阅读
     *
     * @param bookPath    书籍路径
     * @param toastResult 是否提示切换结果
     */
    public void convertToEpub(final String bookPath, final boolean toastResult) {
        // Three outcomes: an existing converter with hasChapterDownload() false ends the call
        // after closing the dialog; an existing converter otherwise is reattached to the current
        // LiveData so its result reaches the same observer; only with no converter is a new one
        // built.
        if (this.epubConverter != null &&  !hasChapterDownload()) {
            hideProgressDialog();
            logCommon("已经切换过");
            return;
        }

        if (this.epubConverter != null) {
            this.epubConverter.attachLiveData(epubSwitchLiveData);
            return;
        }
        // If the converter fails to build its layout core, the call ends before any LiveData, view
        // or observer is created.
        epubConverter = new EpubConverter(bookPath, null, this);
        if (epubConverter.layoutCore == null) {
            hideProgressDialog();
            logCommon("core 创建失败");
            return;
        }

        epubSwitchLiveData = new MsgLiveData<>();
        this.bookPath = bookPath;
        // The view is added to bookView and stored in mainView only when both exist; the new view
        // then sits above the text view inside bookView.
        MainView mainView = createMainView(epubConverter.layoutCore);

        this.epubConverter.bindFragment(this);

        if (bookView != null && mainView != null) {
            bookView.addView(mainView);
            this.mainView = mainView;
        }

        // Parked a full display height below its slot so it stays out of sight until the success
        // branch sets the translation back to 0.
        mainView.setTranslationY(PluginRely.getDisplayHeight());

        epubSwitchObserver = new Observer<MsgLiveData.Message2<NameValueBean>>() {
            @Override
            public void onChanged(final MsgLiveData.Message2<NameValueBean> signal) {
                hideProgressDialog();
                // The dialog is closed before this check, so it never stays up even when the
                // converter or its book is gone.
                if (signal == null || epubConverter == null || epubConverter.layoutCore == null || epubConverter.book == null) {
                    return;
                }

                // Type 1 means success and type 3 failure; any other type only closes the dialog.
                switch (signal.type) {
                    // 切换成功
                    case 1:
                        logCommon("切换成epub成功");
                        epubConverted = true;
                        // Moves the EPUB core to the page index the text core is showing, passing
                        // 7 as the first argument, and refreshes it before revealing the view, so
                        // it appears already on the same page.
                        epubConverter.layoutCore.onGotoPageByChapterPageIndex(7, layoutCore.getPageIndexCur());
                        epubConverter.layoutCore.onRefreshPage(false);

                        mainView.setTranslationY(0);
                        epubConverter.layoutCore.setEnableHighlight(true);
                        initBookData();
                        // 上报 TXT 转 EPUB成功
                        SensorsTrackHelper.trackRegisterWithMap("task_toufang_convertepub", 0, "success", "", String.valueOf(epubConverter.book.getBookItem().mBookID), null);
                        if (toastResult) {
                            APP.showToast(R.string.txt_to_epub_chap_download_success);
                        }
                        showExemptAdEnter();
                        break;
                    // 切换失败
                    case 3:
                        // Failure details come from the name and value pair when data is present,
                        // else from the signal text, and both paths report the same event name.
                        if (signal.data != null) {
                            logCommon("切换成epub失败，" + signal.data.name);

                            Map<String, String> properties = new HashMap<>();
                            properties.put("cgepub_msg", signal.data.value);
                            // 上报 TXT 转 EPUB失败
                            SensorsTrackHelper.trackRegisterWithMap("task_toufang_convertepub", 0, "fail", signal.data.name, String.valueOf(epubConverter.book.getBookItem().mBookID), properties);
                        } else {
                            logCommon("切换成epub失败，" + signal.text);
                            SensorsTrackHelper.trackRegisterWithMap("task_toufang_convertepub", 0, "fail", signal.text, String.valueOf(epubConverter.book.getBookItem().mBookID), null);
                        }
                        if (toastResult) {
                            APP.showToast(R.string.txt_to_epub_chap_download_fail);
                        }
                        break;
                    default:
                        break;
                }

            }

        };
        // observeForever ignores the fragment lifecycle, so results arrive even while the fragment
        // is stopped.
        epubSwitchLiveData.observeForever(epubSwitchObserver);
        // The page size fields stay -1 unless assigned before this call.
        this.epubConverter.startConvert(pageWidth, pageHeight, epubSwitchLiveData);
    }

    public void hideReadPageAd(){
        AdUtil.hideReadPageAd(pageAd,null);
    }

    public boolean hasBookInfo() {
        // A book id of 0 or below counts as no book info.
        if (book == null || book.getBookItem() == null || book.getBookItem().mBookID <= 0) {
            return false;
        }
        return true;
    }


    /**
     * Recorded book info, when present, decides alone; otherwise either the local flag or the book
     * not being a new off-shelf book gives true.
     */
    public boolean isAddedToShelf() {
        ChapterRecBookManager.RecordBookInfo recordBookInfo = getRecordBookInfo();
        if (recordBookInfo != null){
            return recordBookInfo.isHasClickAddToBookShelf();
        }

        return this.addedToShelf || !isNewBookNotInShelf();
    }

    public EpubProgressListener getChapDownloadCallback() {
        if (epubProgressListener == null){
            // showChapDownloadSuccess runs on whatever thread delivers progress, while the menu
            // bar update is posted to the UI thread because it touches views.
            epubProgressListener = new EpubProgressListener() {

                @Override
                public void onEventProgress(final EpubProgressInfo info, final boolean finish) {
                    showChapDownloadSuccess(finish);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(readMenuBar != null) {
                                readMenuBar.invalidateChapDownloadProgress(info,finish);
                            }
                        }
                    });
                }
            };
        }
        return epubProgressListener;
    }

    /**
     * Holds at most one view: the menu bar's top view, when both exist.
     */
    public ArrayList<View> getTopViews() {
        ArrayList<View> lists = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getTopView() != null) {
            lists.add(readMenuBar.getTopView());
        }
        return lists;
    }


    /**
     * Today's total read duration from the tracker, or 0 without a tracker.
     */
    public long getReadDuration() {
        if (pageDurationTracker == null) {
            return 0;
        }

        return pageDurationTracker.getTotalTodayReadDuration();
    }

    /**
     * Today's duration as the tracker reports it through getTodayReadDuration, or 0 without a
     * tracker.
     */
    public long getSessionDuration() {
        if (pageDurationTracker == null) {
            return 0;
        }

        return pageDurationTracker.getTodayReadDuration();
    }

    /**
     * The bean comes from the fetcher singleton, so attaching the tracker changes the shared
     * instance every caller sees.
     */
    public TimeChallengeBean getRedEnvelopeBean() {
        TimeChallengeBean timeChallengeBean = TimeChallengeFetcher.getInstance().getTimeChallenge();
        if (timeChallengeBean != null) {
            timeChallengeBean.setTask(pageDurationTracker);
        }
        return timeChallengeBean;
    }

    public RedEnvelopesTask getRedEnvelopeTask(int chapterId) {
        // Checked first, so no task is offered in that mode even when one is cached for the
        // chapter.
        if (isBottomHidden()) {
            onReadPathHook("RedEnvelopesTask", "横屏，不支持/：自动翻页，不支持/:滑动翻页，不支持/:TTS，不支持 --不展示红包");
            return null;
        }

        // A task cached for this chapter is returned as it is, keeping its isCompleted state.
        RedEnvelopesTask onReadTask = redEnvelopesByChapter.get(chapterId);
        if (onReadTask != null) {
            onReadPathHook("RedEnvelopesTask", "当前章尾红包金币任务：-------复用之前获取到的红包-------");
            return onReadTask;
        }

        // Task type 31 is requested fresh; it is not stored in redEnvelopesByChapter here, and its
        // isCompleted flag is reset so it counts as pending.
        RedEnvelopesTask redEnvelopesTask = (RedEnvelopesTask) RedEnvelopesDataManager.getInstance().getTask(31);
        if (redEnvelopesTask == null){
            onReadPathHook("RedEnvelopesTask", "当前章尾红包金币任务：没有可执行的任务");
            return null;
        }

        onReadPathHook("RedEnvelopesTask", "当前章尾红包金币任务：" + redEnvelopesTask.toString());
        redEnvelopesTask.isCompleted = false;
        return redEnvelopesTask;
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the resource is absent, so the result stays 0 rather than
        // failing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public String getBookTitle() {
        return openBookSource;
    }

    public void requestUpdateNotify2() {
        // With no network (type -1) only loadSerialNotify runs and no request is sent.
        if (Device.getNetType() == -1) {
            loadSerialNotify();
            return;
        }
        String updateNotify = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + htmlFeeOrderKey;
        PluginRely.IPluginHttpListener l = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object resultId, Object... objResult) {
                String data = String.valueOf(resultId);
                // Only event id 5 is parsed; malformed JSON is printed and dropped, leaving
                // serialNotified unchanged.
                if (id == 5 && data != null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            JSONObject body = json.optJSONObject("body");
                            if (body != null) {
                                serialNotified = body.optBoolean("state");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Common request parameters are appended before the asynchronous fetch; the listener
        // updates serialNotified later, so the field is stale right after this returns.
        updateNotify = PluginRely.appendURLParam(updateNotify);
        PluginRely.getUrlString(false, updateNotify, l, null);
    }

    public View getAdView(IAdView adView, int position, int type) {
        View adContainer = null;
        if (adView != null) {
            // The default ad bundle gets the position and view type added before the ad view is
            // requested.
            Bundle bundle = buildDefaultAdBundle();
            bundle.putInt("param_jni_ad_item_id", position);
            bundle.putInt("param_jni_ad_item_show_view_id", type);
            adContainer = adView.getAdView(bundle);
        }

        // An Android view that still has a parent cannot be added to another ViewGroup, so the
        // returned container is first removed from its old parent.
        if (adContainer != null) {
            ViewParent parent = adContainer.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adContainer);
            }
        }

        return adContainer;
    }

    /**
     * 获取当前阅读章节名称
     */
    public String getCurChapterName() {
        String chapName = "";
        // Returns "" when there is no core or the current catalog item is not a ChapterItem.
        if (layoutCore == null) {
            return "";
        }
        Object obj = layoutCore.getCatalogItemCur();
        if (obj != null && obj instanceof ChapterItem) {
            ChapterItem chapItem = (ChapterItem) obj;
            chapName = chapItem.getName();
        }
        return chapName;
    }

    public int getBookChapterCount() {
        if (book != null) {
            return book.getChapterIndex();
        }
        return 0;
    }

    public Handler getUiHandler() {
        return getHandler();
    }

    public List<Integer> getChapterIds() {
        return adIdList;
    }


    /**
     * Returns a 1-based chapter id: an item whose getId() is 0 gives 1, and -1 means no core, no
     * item or an item of another type; needLog only controls logging.
     */
    public int getCurChapterItemId(boolean needLog) {
        if (layoutCore == null) {
            if(needLog){
                LOG.I("BookBrowserFragment","getCurChapterItemId:-1 mCore is null");
            }
            return -1;
        }
        int chapteriId = -1;
        Object obj = layoutCore.getCatalogItemCur();
        if (obj == null) {
            if(needLog){
                LOG.I("BookBrowserFragment","getCurChapterItemId:-1 obj is null");
            }
        }
        else if (obj instanceof ChapterItem) {
            ChapterItem chapItem = (ChapterItem) obj;
            chapteriId = chapItem.getId();
            if(needLog){
                LOG.I("BookBrowserFragment","getCurChapterItemId:" + (chapteriId + 1));
            }
            chapteriId  += 1;
        }else if(needLog){
            LOG.I("BookBrowserFragment","getCurChapterItemId:-1 obj not ChapterItem");
        }
        return chapteriId;
    }


    public int getChapterNumber() {
        // Delegates to getCurCatalogId without logging.
        return getCurCatalogId(false);
    }


    public int getRealChapterId() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mRealChapId;
        }
        return 0;
    }

    public String getBookIdOrDefault() {
        String id = getBookIdText();
        // With no book loaded, getBookIdText gives "0", so htmlFeeOrderKey is returned instead; a
        // real id such as 123 is returned as "123".
        return "0".equals(id) ? htmlFeeOrderKey : id;
    }

    public String getCoverPath() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mCoverPath;
        }
        return "";
    }

    public int getBookStatus() {
        if (book != null) {
            // Returns the book's total page count despite the method name, or 0 without a book.
            return book.getTotalPages();
        }
        return 0;
    }


    public EpubProgressListener getChapterCallback(){
        // Prefers the chapter list's download callback when that view exists, otherwise the lazily
        // built fragment listener.
        return chapterListView != null ? chapterListView.getDownloadCallback() : getChapDownloadCallback();
    }


    public float getBrowserHeight() {
        // The display height is used only without bookView; before layout, bookView's measured
        // height is 0 and that 0 is returned.
        float height = DeviceInfor.DisplayHeight();
        if (bookView != null) {
            height = bookView.getMeasuredHeight();
        }
        return height;
    }


    public int getBookType() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mType;
        }
        return 0;
    }


    public String getBookName() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mName;
        }
        return "";
    }


    public String getReadPosition() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mReadPosition;
        }
        return "";
    }

    public int getReadFlag() {
        return currentPageIndex;
    }


    /**
     * Falls back to "0", which getBookIdOrDefault treats as missing.
     */
    public String getBookIdText() {
        if (book != null && book.getBookItem() != null) {
            return String.valueOf(book.getBookItem().mBookID);
        }
        return String.valueOf(0);
    }


    public int getBookId4() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mBookID;
        }
        return 0;
    }

    public FragmentHelper getFragmentHelper() {
        if (pageHelper == null) {
            pageHelper = new FragmentHelper(this);
        }
        return pageHelper;
    }


    public String getBookAuthor() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mAuthor;
        }
        return "";
    }

    public View detachAdView(IAdView mIAdView) {
        View adContainer = null;
        // Only an IAdView that is itself a View can be detached; anything else yields null.
        if (mIAdView instanceof View) {
            adContainer = (View) mIAdView;
            ViewParent parent = adContainer.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adContainer);
            }
        }

        return  adContainer;
    }


}
