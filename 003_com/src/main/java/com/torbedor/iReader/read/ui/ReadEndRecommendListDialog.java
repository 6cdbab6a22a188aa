/*
 * Shows a bottom dialog listing recommended books fetched from an exchange URL, where the user can
 * refresh the list, go to the bookstore or open a book. The caller sets bookId and exchangeUrl
 * before the dialog is created. onCreate builds the adapter and fetcher, adds bookId to the URL
 * and starts the first load. Fetcher results go to onModuleLoaded or onRequestFailed, which post
 * their work to the main thread. There they store the module, switch between content, loading and
 * error views, and clear the in-flight marker. Opening a book tracks the click, opens it and
 * dismisses the dialog after 500ms. The dismissed flag makes late callbacks and clicks do nothing.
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
import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookOpenRely;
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

public class ReadEndRecommendListDialog extends AlertDialog implements View.OnClickListener,
        RecommendFetcher.ModuleCallback {

    /**
     * Results are posted here so view and adapter updates run on the main thread, whatever thread
     * the fetcher calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private NightShadowLinearLayout   rootLayout;
    private Activity                  activity;
    private RecommendFetcher          fetcher          = null;

    private ImageView                 backButton;
    private TextView                  titleView;
    protected EmptyUI                 emptyUi;
    private RecyclerView              recyclerView;
    private FrameLayout               recyclerWrapper;
    private View                      leftButton;
    private View                      rightContainer;
    private ReadEndRecommendListAdapter
                                      adapter;

    private String                    exchangeUrl;
    /**
     * -1 means no request is running. A value of 0 or more blocks new loads until a result or
     * failure callback resets it.
     */
    private int                       requestingPosition = -1;
    private String                    bookId;
    /**
     * Set by dismiss. Callbacks and openBookUrl check it so nothing updates or opens after the
     * dialog has closed.
     */
    private boolean                   dismissed          = false;
    /**
     * Ids of books opened with an extra bundle. dismiss removes the recommend info stored under
     * each id's key.
     */
    private final List<String>        shownBookIds       = new ArrayList<>();
    /**
     * The last module that arrived with valid data. It stays null until the first success and
     * decides whether a failure keeps the current list or shows the error view.
     */
    private ReadEndListData.SectionModule sectionModule;
    private String                    requestId;
    private String                    recInfo;

    /**
     * Only inflates and wires the views. The adapter and fetcher are created later in onCreate.
     */
    public ReadEndRecommendListDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        initViews();
    }

    /**
     * refresh is true when an earlier module existed. An invalid module then leaves the current
     * list in place instead of showing the error view.
     */
    private void handleModule(ReadEndListData.SectionModule sectionModule, boolean refresh) {
        if (sectionModule == null || !sectionModule.hasValidData()) {
            if (!refresh) {
                showError();
            }
            return;
        }
        showContent();
        applySection(sectionModule);
    }

    private void applySection(ReadEndListData.SectionModule sectionModule) {
        if (dismissed) {
            return;
        }
        if (sectionModule == null) {
            return;
        }

        // Shows the error only when nothing was ever shown. Otherwise the current list stays.
        if (this.sectionModule == null && !sectionModule.hasValidData()) {
            showError();
            return;
        }

        // An empty exchange URL in the response keeps the previous one, so "refresh" still has a
        // URL to load.
        if (!TextUtils.isEmpty(sectionModule.exchangeUrl)) {
            exchangeUrl = sectionModule.exchangeUrl;
        }
        recInfo = sectionModule.section.recInfo;
        requestId = sectionModule.section.requestId;
        adapter.setData(sectionModule.section.books);
    }

    /**
     * Example: book "123" gives the key "123_read_end_recommend". openBookUrl stores info under
     * this key and dismiss removes it.
     */
    private String buildRecommendKey(String bookId) {
        return bookId + "_read_end_recommend";
    }

    /**
     * Reloads from the current exchangeUrl, which already carries bookId after onCreate. It does
     * nothing while a request is running.
     */
    private void refresh() {
        loadModule(exchangeUrl, 0);
    }

    /**
     * Every failure is caught, so a tracking problem does not stop the click handling that calls
     * it.
     */
    private void trackClickEvent(String content, String bookName, String bookId) {
        try {
            JSONObject json = new JSONObject();
            json.put("position", "推荐书籍弹窗");
            json.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                json.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookId)) {
                json.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(content)) {
                json.put("content", content);
            }
            SensorsDataHelper.trackEvent2("click_window", json);
        } catch (Exception ignored) {

        }
    }

    private void trackContentExposure(String bookName, String bookId) {
        try {
            JSONObject json = new JSONObject();
            json.put("position", "推荐书籍弹窗");
            json.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                json.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookId)) {
                json.put("book_id", bookId);
            }
            SensorsDataHelper.trackEvent2("get_window_content", json);
        } catch (Exception ignored) {

        }
    }

    private void showContent() {
        if (emptyUi != null) {
            emptyUi.hide();
        }
        if (recyclerView != null) {
            Util.showViews(recyclerView);
        }
    }

    /**
     * The exchange URL goes into the bundle only when it is non-empty. Without it the book opens
     * with no bundle and its id is not recorded for cleanup.
     */
    private void openBook(ReadEndListData.SectionBook sectionBook, String action) {
        if (sectionBook == null) {
            return;
        }
        trackClickEvent(action, sectionBook.name, sectionBook.id);
        Bundle bundle = null;
        if (!TextUtils.isEmpty(exchangeUrl)) {
            bundle = new Bundle();
            bundle.putString("exchangeUrl", exchangeUrl);
        }
        openBookUrl(sectionBook.url, sectionBook.id, requestId, recInfo, bundle);
    }

    private void initViews() {
        // The layout's root must be a NightShadowLinearLayout, or this cast throws.
        rootLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.read_end_recommend_book_dialog, null);

        backButton = rootLayout.findViewById(R.id.iv_back);
        titleView = rootLayout.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        recyclerView = rootLayout.findViewById(R.id.recycler_view);
        recyclerWrapper = rootLayout.findViewById(R.id.recycler_wrapper);
        leftButton = rootLayout.findViewById(R.id.btn_left);
        rightContainer = rootLayout.findViewById(R.id.right_container);

        // Can be null when the wrapper or the factory is missing. Every method that uses emptyUi
        // checks for null first.
        emptyUi = createEmptyUi(recyclerWrapper);

        backButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }

    private void jumpToBookstore() {
        PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex("bookstore"));
    }


    @Override
    public void dismiss() {
        // Set before anything else so callbacks already posted bail out. Exceptions from
        // super.dismiss are swallowed so the flag reset and key cleanup below still run.
        dismissed = true;
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
        GlobalFieldRely.isShowingGlobalDialog = false;
        for (String id : shownBookIds) {
            PluginRely.removeRecommendInfo(buildRecommendKey(id));
        }
    }

    /**
     * Only switches to the loading view. The request itself is sent by loadModule.
     */
    public void loadData() {
        showLoading();
    }

    /**
     * Must be called before onCreate, which reads bookId to build the request URL.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    protected void showError() {
        if (emptyUi != null) {
            emptyUi.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    public void showLoadFailed() {
        if (emptyUi != null) {
            emptyUi.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    protected void showLoading() {
        if (emptyUi != null) {
            emptyUi.onLoading();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    protected EmptyUI createEmptyUi(ViewGroup wrapper) {
        if (wrapper == null) {
            return null;
        }
        // The factory comes from the IMgr registry. Its retry button calls refresh, which loads
        // from the current exchange URL.
        EmptyUI.Factory factory = IMgr.Companion.getMgr().get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }
        EmptyUI emptyUI = factory.create(wrapper);
        emptyUI.setNoneTipText("网络出错，请检查网络连接");
        emptyUI.setErrorBtnText("重新连接");
        emptyUI.onErrorClick(v -> {
            refresh();
            return null;
        });
        return emptyUI;
    }


    @Override
    public void onRequestFailed() {
        // Keeps the list visible when a valid module was already shown, otherwise shows the error
        // view. In both cases it shows the toast and clears the in-flight marker so refresh works
        // again.
        handler.post(() -> {
            if (dismissed) {
                return;
            }
            if (sectionModule != null && sectionModule.hasValidData()) {
                showContent();
            } else {
                showLoadFailed();
            }
            APP.showToast("没有更多啦");
            requestingPosition = -1;
        });
    }

    public void openBookUrl(String bookUrl, String bookId, String requestId, String recInfo,
                             Bundle customExtraFields) {
        if (dismissed) {
            return;
        }
        if (TextUtils.isEmpty(bookUrl)) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Spaces are removed from the URL before opening.
        String newUrl = bookUrl.replace(" ", "");

        if (customExtraFields != null) {
            shownBookIds.add(bookId);
            BookOpenRely.openBookWithBundle(newUrl, null,
                    new Pair<>(buildRecommendKey(bookId), customExtraFields));
        } else {
            BookOpenRely.openBook(newUrl, null);
        }
        MineRely.updateBookTrack(bookId, requestId, recInfo);
        // The dismiss is delayed by 500ms rather than done at once. The dismissed flag set above
        // blocks any further opens.
        handler.postDelayed(this::dismiss, 500);
    }

    /**
     * Must be set before onCreate, which appends bookId to it. A value set afterwards is used
     * without bookId.
     */
    public void setExchangeUrl(String exchangeUrl) {
        this.exchangeUrl = exchangeUrl;
    }

    @Override
    public void onModuleLoaded(ReadEndListData.SectionModule module) {
        if (dismissed) {
            return;
        }
        // Invalid data goes through the failure path, so the user gets the same toast and view
        // handling as a failed request.
        if (module.hasValidData()) {
            handler.post(() -> {
                // Read before the field is replaced, so the first success passes false and later
                // ones pass true.
                boolean dataValid = sectionModule != null;
                sectionModule = module;
                handleModule(sectionModule, dataValid);
                requestingPosition = -1;
            });
        } else {
            onRequestFailed();
        }
    }

    public void loadModule(String exchangeUrl, int position) {
        if (TextUtils.isEmpty(exchangeUrl)) {
            return;
        }
        // A request is already running
        if (requestingPosition >= 0) {
            return;
        }
        // The loading view is shown only before the first success, so a refresh keeps the current
        // list visible.
        if (sectionModule == null) {
            loadData();
        }
        requestingPosition = position;
        // fetcher is created in onCreate. A call before then marks a request as running but sends
        // nothing.
        if (fetcher != null) {
            fetcher.requestModule(exchangeUrl, this);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every return path still calls trackViewOnClick, so the click is tracked even when it is
        // ignored.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Leaving for the bookstore clears the global flag that show() sets; dismiss() clears it too.

        if (v == backButton) {
            dismiss();
            trackClickEvent("关闭", null, null);
        } else if (v == leftButton) {
            GlobalFieldRely.isShowingGlobalDialog = false;
            jumpToBookstore();
            trackClickEvent("更多免费小说", null, null);
        } else if (v == rightContainer) {
            refresh();
            trackClickEvent("换一换", null, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The adapter and its listener are set up before loadModule, because results go into the
     * adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootLayout);
        setCanceledOnTouchOutside(true);
        // Cancelling by back press or an outside touch is tracked as a close, like the back
        // button.
        setOnCancelListener(dialog -> trackClickEvent("关闭", null, null));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ReadEndRecommendListAdapter();
        adapter.setItemListener(new ReadEndRecommendListAdapter.OnItemActionListener<ReadEndListData.SectionBook>() {

            @Override
            public void onItemExposure(int position, ReadEndListData.SectionBook sectionBook) {
                if (sectionBook == null) {
                    return;
                }
                trackContentExposure(sectionBook.name, sectionBook.id);
            }

            @Override
            public void onItemClick(int position, ReadEndListData.SectionBook sectionBook) {
                openBook(sectionBook, "书籍");
            }

            @Override
            public void onActionClick(int position, ReadEndListData.SectionBook sectionBook) {
                openBook(sectionBook, "去阅读");
            }
        });
        recyclerView.setAdapter(adapter);
        fetcher = new RecommendFetcher();

        Map<String, String> params = new HashMap<>();
        params.put("bookId", this.bookId);
        // Appends bookId as a query parameter to the URL the caller set, and the result replaces
        // exchangeUrl for all later refreshes.
        exchangeUrl = UrlParamUtil.appendQueryParams(exchangeUrl, params);
        loadModule(exchangeUrl, 0);
    }

    @Override
    public void show() {
        try {
            Window window = getWindow();
            if (window == null) {
                super.show();
            } else {
                // The window calls around super.show depend on the window existing after
                // construction. If it is null the dialog just shows with default layout.
                SystemBarUtil.dialogWindowFocusNotAle(window);
                super.show();
                SystemBarUtil.dialogWindowHideNavigationBar(window);
                SystemBarUtil.dialogWindowClearFocusNotAle(window);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Anchors the dialog to the bottom at full width, with a height that fits its
                // content.
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            }
            // Set only after a successful show. dismiss and the bookstore button clear it.
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            // A failure to show is logged and reported as a custom crash instead of being
            // rethrown.
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }

}
