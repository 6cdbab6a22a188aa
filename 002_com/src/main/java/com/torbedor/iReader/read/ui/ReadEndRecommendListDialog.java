/*
 * Presents a bottom-anchored dialog that lists recommended books fetched from an exchange URL.
 * From it the user can open a book, jump to the bookstore tab, or fetch another batch. setBookId
 * and setExchangeUrl must be called before the first show, because onCreate appends bookId to the
 * URL and starts the first request. Requests go through RecommendFetcher, and its onDataLoaded or
 * onNoMoreData callback posts the view updates to a main-looper handler. pendingPosition marks a
 * request in flight and blocks overlapping ones until a callback clears it. sectionModule keeps
 * the last valid batch, so a later empty result leaves the list in place and only shows a toast.
 * The dismissed flag stops late callbacks and book opens from touching the dialog.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.api.IMgr;
import com.dj.api.component.ui.EmptyUI;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.RecommendFetcher;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.read.util.UrlParamUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * Serves both as the click listener for the back button, left button and right container, and as
 * the fetcher's callback.
 */
public class ReadEndRecommendListDialog extends AlertDialog implements View.OnClickListener,
        RecommendFetcher.FetchCallback {

    private Activity activity;

    private NightShadowLinearLayout rootLayout;

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private FrameLayout recyclerWrapper;
    private View leftButton;
    private View rightContainer;
    private ReadEndRecommendListAdapter adapter;
    protected EmptyUI emptyUI;

    /**
     * Fetch callbacks post their view work here so that it runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String bookId;
    private String exchangeUrl;
    private RecommendFetcher fetcher = null;
    /**
     * A value of -1 means no request is in flight. requestData stores the position it was given (0
     * at every call here), and both fetch callbacks reset it to -1 on the main thread.
     */
    private int pendingPosition = -1;
    /**
     * Holds the last batch that had valid data, and stays null until the first successful load.
     */
    private ReadEndListData.SectionModule sectionModule;
    private String requestId;
    private String recInfo;
    /**
     * dismiss sets this first. bindModule, openBookUrl and the fetch callbacks check it so that
     * they do nothing afterwards.
     */
    private boolean dismissed = false;
    /**
     * Holds the ids of books opened with extras, so that dismiss can remove each stored recommend
     * entry. Duplicates only cause the same key to be removed more than once.
     */
    private final List<String> trackedBookIds = new ArrayList<>();

    public ReadEndRecommendListDialog(@NonNull Activity activity) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        initViews();
    }

    /**
     * hadModule says whether an earlier batch was already shown. An unusable module on the first
     * load shows the error state, while a later one leaves the current list untouched.
     */
    private void applyModule(ReadEndListData.SectionModule module, boolean hadModule) {
        if (module == null || !module.hasValidData()) {
            if (!hadModule) {
                showErrorView();
            }
            return;
        }

        showContent();
        bindModule(module);
    }

    /**
     * Empty name, id or content fields are left out of the event. Any exception while building or
     * sending it is swallowed, so tracking cannot break the click that triggered it.
     */
    private void trackClick(String content, String bookName, String bookCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "推荐书籍弹窗");
            jsonObject.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                jsonObject.put("book_id", bookCode);
            }
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception ignore) {
        }
    }

    /**
     * Uses the current exchangeUrl, which bindModule may have replaced with the one from the
     * server.
     */
    private void reloadData() {
        requestData(exchangeUrl, 0);
    }

    /**
     * Book id "123" gives the key "123_read_end_recommend". openBookUrl uses the same key to store
     * extras, and dismiss uses it to remove them.
     */
    private String buildRecommendKey(String bookId) {
        return bookId + "_read_end_recommend";
    }

    /**
     * Adopts the module's exchangeUrl only when it is non-empty, so the next refresh uses the
     * server's URL and otherwise keeps the old one. requestId and recInfo are kept for book-open
     * tracking.
     */
    private void bindModule(ReadEndListData.SectionModule module) {
        if (dismissed) return;
        if (module == null) return;
        if (sectionModule == null && !module.hasValidData()) {
            showErrorView();
            return;
        }
        if (!TextUtils.isEmpty(module.exchangeUrl)) {
            exchangeUrl = module.exchangeUrl;
        }
        requestId = module.section.requestId;
        recInfo = module.section.recInfo;
        adapter.setData(module.section.books);
    }

    /**
     * The exchangeUrl bundle is attached only when a URL is known. That choice decides which
     * BookOpener call is used and whether the book id is recorded for cleanup.
     */
    private void openBook(ReadEndListData.SectionBook book, String action) {
        if (book == null) {
            return;
        }
        trackClick(action, book.name, book.id);
        Bundle args = null;
        if (!TextUtils.isEmpty(exchangeUrl)) {
            args = new Bundle();
            args.putString("exchangeUrl", exchangeUrl);
        }
        openBookUrl(book.url, book.id, requestId, recInfo, args);
    }

    private void showContent() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
        if (recyclerView != null) {
            Util.showViews(recyclerView);
        }
    }

    private void jumpToBookstore() {
        int tabIndex = MineRely.parseTabIndex("bookstore");
        PluginRely.jumpToMainPage(activity, tabIndex);
    }

    /**
     * Called from the constructor, so every view exists before onCreate. emptyUI can be null when
     * no factory is available.
     */
    private void initViews() {
        rootLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.read_end_recommend_book_dialog, null);
        backButton = rootLayout.findViewById(R.id.iv_back);
        titleView = rootLayout.findViewById(R.id.tv_title);
        recyclerView = rootLayout.findViewById(R.id.recycler_view);
        recyclerWrapper = rootLayout.findViewById(R.id.recycler_wrapper);
        leftButton = rootLayout.findViewById(R.id.btn_left);
        rightContainer = rootLayout.findViewById(R.id.right_container);
        emptyUI = createEmptyUI(recyclerWrapper);
        backButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }

    private void trackExposure(String bookName, String bookCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "推荐书籍弹窗");
            jsonObject.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                jsonObject.put("book_id", bookCode);
            }
            SensorsDataHelper.trackEvent2("get_window_content", jsonObject);
        } catch (Exception ignore) {
        }
    }

    /**
     * dismissed is set before super.dismiss so that already posted callbacks bail out. Exceptions
     * from super.dismiss are swallowed so the global flag and the recommend entries are still
     * cleared.
     */
    @Override
    public void dismiss() {
        dismissed = true;
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
        GlobalFieldRely.isShowingGlobalDialog = false;
        for (String trackedBookId : trackedBookIds) {
            PluginRely.removeRecommendInfo(buildRecommendKey(trackedBookId));
        }
    }

    /**
     * Dialog.cancel ends by calling dismiss, so the cleanup in the overridden dismiss runs here as
     * well.
     */
    @Override
    public void cancel() {
        super.cancel();
        GlobalFieldRely.isShowingGlobalDialog = false;
    }

    /**
     * A null view or a rapid repeat click is ignored, but every exit path still reports the click
     * to auto-tracking exactly once.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == backButton) {
            dismiss();
            trackClick("关闭", null, null);
        } else if (view == leftButton) {
            GlobalFieldRely.isShowingGlobalDialog = false;
            jumpToBookstore();
            trackClick("更多免费小说", null, null);
        } else if (view == rightContainer) {
            // This does nothing while a previous request is still pending, although the click is
            // still tracked.
            reloadData();
            trackClick("换一换", null, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Order matters here: the content view is set, then the adapter is attached, then the fetcher
     * is created, and only then is bookId appended to the URL and the first request issued. The
     * cancel listener records a close for outside touches and back presses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootLayout);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(dialog -> trackClick("关闭", null, null));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ReadEndRecommendListAdapter();
        adapter.setItemListener(new ReadEndRecommendListAdapter.ItemListener<ReadEndListData.SectionBook>() {
            @Override
            public void onItemClick(int position, ReadEndListData.SectionBook item) {
                openBook(item, "书籍");
            }

            @Override
            public void onItemExposure(int position, ReadEndListData.SectionBook item) {
                if (item == null) return;
                trackExposure(item.name, item.id);
            }

            @Override
            public void onActionClick(int position, ReadEndListData.SectionBook item) {
                openBook(item, "去阅读");
            }
        });
        recyclerView.setAdapter(adapter);
        fetcher = new RecommendFetcher();

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("bookId", bookId);
        exchangeUrl = UrlParamUtil.appendQueryParams(exchangeUrl, extraParams);

        requestData(exchangeUrl, 0);
    }

    public void showLoading() {
        showLoadingView();
    }

    /**
     * Shows the loading state and hides the list. Each part is skipped when its view is missing.
     */
    protected void showLoadingView() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    /**
     * Has the same effect as showErrorView: the error state is shown with a retry button and the
     * list is hidden.
     */
    public void showError() {
        if (emptyUI != null) {
            emptyUI.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    protected void showErrorView() {
        if (emptyUI != null) {
            emptyUI.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setExchangeUrl(String exchangeUrl) {
        this.exchangeUrl = exchangeUrl;
    }

    /**
     * Keeps the current list when the last batch is valid and otherwise shows the error state. In
     * both cases it shows the toast and releases the pending marker. The dismissed check runs
     * inside the posted task, so a dismiss that happens after posting is still respected.
     */
    @Override
    public void onNoMoreData() {
        handler.post(() -> {
            if (dismissed) return;
            if (sectionModule != null && sectionModule.hasValidData()) {
                showContent();
            } else {
                showError();
            }
            APP.showToast("没有更多啦");
            pendingPosition = -1;
        });
    }

    /**
     * Returns null when there is no container or no EmptyUI.Factory is registered, and every
     * caller null-checks the result. The retry button reloads from the current exchangeUrl, and
     * the lambda returns null as the callback's value.
     */
    protected EmptyUI createEmptyUI(ViewGroup container) {
        if (container == null) {
            return null;
        }

        EmptyUI.Factory emptyUiFactory = IMgr.Companion.getMgr().get(EmptyUI.Factory.class);
        if (emptyUiFactory == null) {
            return null;
        }

        EmptyUI emptyUI = emptyUiFactory.create(container);

        emptyUI.setNoneTipText("网络出错，请检查网络连接");
        emptyUI.setErrorBtnText("重新连接");
        emptyUI.onErrorClick(emptyUI1 -> {
            reloadData();
            return null;
        });

        return emptyUI;
    }

    /**
     * module must not be null, because hasValidData is called on it directly. hadModule is
     * captured before sectionModule is overwritten, so applyModule can tell a first load from a
     * refresh. An invalid module is handled as no more data.
     */
    @Override
    public void onDataLoaded(ReadEndListData.SectionModule module) {
        if (dismissed) return;
        if (module.hasValidData()) {
            handler.post(() -> {
                boolean hadModule = sectionModule != null;
                sectionModule = module;
                applyModule(module, hadModule);
                pendingPosition = -1;
            });
        } else {
            onNoMoreData();
        }
    }

    /**
     * An empty URL or a request already in flight makes this a no-op. The loading view appears
     * only before the first valid batch, so a refresh keeps the old list visible while it fetches.
     */
    public void requestData(String url, int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (pendingPosition >= 0) {
            return;
        }

        if (sectionModule == null) {
            showLoading();
        }

        pendingPosition = position;
        if (fetcher != null) {
            fetcher.fetch(url, this);
        }
    }

    /**
     * All spaces are stripped from the URL, so "a b" becomes "ab". A book is tracked whichever
     * opener is used. Dismissal is posted 500 ms later instead of happening immediately.
     */
    public void openBookUrl(String bookUrl, String bookId, String requestId, String recInfo, Bundle args) {
        if (dismissed) return;
        if (TextUtils.isEmpty(bookUrl)) return;
        if (activity == null) return;
        bookUrl = bookUrl.replace(" ", "");
        if (args != null) {
            trackedBookIds.add(bookId);
            BookOpener.openBookWithExtras(bookUrl, null, new Pair<>(buildRecommendKey(bookId), args));
        } else {
            BookOpener.openBook(bookUrl, null);
        }
        MineRely.updateBookTrack(bookId, requestId, recInfo);
        handler.postDelayed(this::dismiss, 500);
    }

    /**
     * SystemBarUtil adjusts the window flags around super.show. The window is then pinned to the
     * bottom at full width and content height with the dialog animation. Any exception is logged
     * and reported through throwCustomCrash instead of being thrown, and in that case the global
     * flag is not set.
     */
    @Override
    public void show() {
        try {
            Window window = getWindow();
            if (window == null) {
                super.show();
            } else {
                SystemBarUtil.dialogWindowFocusNotAle(window);
                super.show();
                SystemBarUtil.dialogWindowHideNavigationBar(window);
                SystemBarUtil.dialogWindowClearFocusNotAle(window);

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(lp);
                window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            }
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }
}
