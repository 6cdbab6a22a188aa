/*
 * Drives the bookshelf fragment's banner and sign area. It fetches sign data on a thread pool and
 * posts the result back through the application handler to the view. It reloads that data after an
 * account switch or a network-change broadcast, and it routes header and edit-mode clicks to the
 * fragment. onCreate registers the account callback and network receiver, and onDestroy removes
 * both; onResume and onPause start and stop banner turning and sync marking. Banner choice depends
 * on the needsRefresh flag: the album success callback clears it and getBannerItem consumes it.
 */
package com.dj.qinxian.bookshelf.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.dj.qinxian.privilege.ResultCallback;
import com.dj.qinxian.shelfpopup.PopupManager;
import com.dj.qinxian.qXqNNNXq.SignFetchCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.bean.BannerCardInfo;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbumBanner;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookFreeChecker;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfStateManager;
import com.dj.qinxian.bookshelf.presenter.ShelfItemManager;
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.cloud3.ui.CloudEntryView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShelfBannerPresenter extends FragmentPresenter<BaseFAVFragment> implements
        View.OnClickListener, IAccountChangeCallback {
    private BroadcastReceiver networkReceiver;
    private com.dj.qinxian.qXqNNNXq.SignFetcher albumLoader;
    /**
     * Set to false when an album load succeeds; getBannerItem reads it and resets it, so a set
     * flag yields one refreshed banner before normal ones resume.
     */
    private boolean needsRefresh;
    private ShelfItemManager shelfItemManager;
    private ResultCallback<ArrayList<IMultiData>> bannerCallback;
    /**
     * Set before the database query, so the exposure report runs at most once per presenter
     * instance, even when the shelf is empty.
     */
    private boolean bookExposed = false;
    private final String bannerKey = "shelf_banner_key";
    ShelfAlbumBanner bannerData = new ShelfAlbumBanner();
    /**
     * Both outcomes post the UI update through the application handler and check isViewAttached
     * inside the posted task, because the view may be detached by the time it runs. Only success
     * stores the albums and clears needsRefresh.
     */
    private ResultCallback albumCallback = new ResultCallback<ArrayList<IMultiData>>() {
        @Override
        public void onFailed(int errorCode, String errorMessage) {
            IreaderApplication.getInstance().getHandler().post(() -> {
                if (isViewAttached()) {
                    mView.updateAlbumUi();
                }
            });
        }

        @Override
        public void onSuccess(ArrayList<IMultiData> result) {
            bannerData.setAlbums(result);
            setNeedsRefresh(false);
            IreaderApplication.getInstance().getHandler().post(() -> {
                if (isViewAttached()) {
                    mView.updateAlbumUi();
                }
            });
        }
    };

    public ShelfBannerPresenter(BaseFAVFragment view) {
        super(view);
    }

    public void loadBannerData() {
    }

    private void unregisterNetworkReceiver(Context context) {
        if (networkReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so a repeated or unmatched call is caught here instead of crashing
                // onDestroy.
                context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadOnNetworkChange() {
        // Reloads only while no sign info is held, so a network change does not refetch data that
        // already arrived. The account check below runs either way.
        if (isViewAttached() && albumLoader.getSignInfo() == null) {
            loadAlbum();
        }

        AccountHandler.ensureAccountReady();
    }

    private boolean isNetworkAvailable() {
        // getLastNetType returning -1 is treated as no connection; any other value counts as
        // available.
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    private void registerNetworkReceiver(Context context) {
        // Overwrites any earlier receiver reference, so each registration must be matched by one
        // unregister call using the same field.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this app-defined action is handled; the filter below also admits only it,
                // so the check guards against other intents delivered to this receiver.
                if ("com.torbedor.iReader.net.change".equals(intent.getAction())) {
                    if (isNetworkAvailable()) {
                        reloadOnNetworkChange();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        context.registerReceiver(networkReceiver, filter);
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccountKey, String newAccountKey) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccountKey, String newAccountKey) {
        ReadTimeHelper.getInstance().sendTodayReadTimeBroadcast();
        // The read-time broadcast and album reload run for every change, including a switch back
        // to the same account. Example: old "a", new "a" returns true here and skips the banner
        // reset. An empty old key always goes on to the reset.
        loadAlbum();
        if (!TextUtils.isEmpty(oldAccountKey) && oldAccountKey.equals(newAccountKey)) {
            return true;
        }
        initBannerState();
        loadBannerData();
        // Not a normal login ends with true and leaves CloudEntryView.accountChanged untouched;
        // only a normal login sets the flag and returns false.
        if (!Account.getInstance().isNormalLogin()) {
            return true;
        }
        CloudEntryView.accountChanged = true;
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welfare_tv:
                mView.onClickSign(albumLoader.getSignInfo());
                break;
            case R.id.btn_select:
                mView.selectAll();
                break;
            case R.id.Id_edit_move_folder:
            case R.id.delete_view:
                // The edit-mode views must carry an Integer tag; a missing tag fails on unboxing
                // and a non-Integer tag fails on the cast.
                mView.onEditModeClick((int) v.getTag());
                break;
            case R.id.Id_shelf_top_time_btn:
            case R.id.Id_shelf_top_time_btn_bg:
                mView.jumpToWelfare();
                break;
            default:
                break;
        }
        // Runs after the switch, so every click is tracked, including ids that fall to default.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Order matters: albumLoader must exist before the receiver is registered, because a
        // network broadcast calls reloadOnNetworkChange, which dereferences albumLoader.
        Account.getInstance().addAccountChangeCallback(this);
        shelfItemManager = new ShelfItemManager();
        albumLoader = new com.dj.qinxian.qXqNNNXq.SignFetcher();
        registerNetworkReceiver(mView.getContext());
        loadAlbum();
        initBannerState();
        loadBannerData();
    }

    public void initBannerState() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, so receiver and account callback live exactly as long as the
        // presenter.
        unregisterNetworkReceiver(mView.getContext());
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BookshelfSyncManager.getInstance().clearSyncPending();
        ShelfStateManager.getInstance().pause();
        // Guarded because onPause may run when the view is already gone; onResume below calls
        // mView directly.
        if (mView != null) {
            mView.changeBannerTurningStatus(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PopupManager.getInstance().ensureShowing();
        ShelfStateManager.getInstance().resume();
        mView.changeBannerTurningStatus(true);
        if (SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false)) {
            // The further the shelf is scrolled, the longer the wait before marking the sync
            int delay = 0;
            int offset = getView().getGridViewScrollOffset();
            // Worked numbers: with an image height of 200, an offset of 2500 exceeds 2000 and
            // waits 800 ms, an offset of 300 waits 500 ms, and 0 marks at once. A negative offset
            // also takes the 500 ms branch.
            if (offset > 10 * BookImageView.mImageViewHeight) {
                delay = 800;
            } else if (offset != 0) {
                delay = 500;
            }
            IreaderApplication.getInstance().getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookshelfSyncManager.getInstance().markSyncPending();
                        }
                    }, delay);
        }
        reportBookExposure();
        // getBannerItem also consumes the needsRefresh flag, so the flag is restored after this
        // check to keep a pending refresh for the UI.
        if (isViewAttached()) {
            boolean pendingRefresh = isNeedsRefresh();
            BannerCardInfo bannerItem = getBannerItem();
            setNeedsRefresh(pendingRefresh);
            // Only a missing banner, meaning no albums are loaded yet, triggers a new banner load.
            if (bannerItem == null) {
                loadBannerData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void trackClickItem(String key) {
        try {
            JSONObject object = new JSONObject();
            object.put("item_type", "button");
            object.put("position", key);
            MineRely.sensorsTrack("click_Item", object);
        } catch (Exception e) {
        }
    }

    /**
     * The request runs on the thread pool, and its callback re-posts to the application handler
     * before touching the view. The null check on mView covers a fetch that finishes after the
     * view is gone.
     */
    public void loadAlbum() {
        com.torbedor.iReader.threadpool.ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                // Skips silently if called before onCreate has created the loader.
                if (albumLoader != null) {
                    albumLoader.requestSignData(new SignFetchCallback() {
                        @Override
                        public void onSignFetched(com.dj.qinxian.qXqNNNXq.SignInfo signInfo) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.onUpate(signInfo);
                                    }
                                }
                            });
                        }
                    }, false);
                }
            }
        });
    }

    public void addShelfItem(BookShelfItem item) {
        shelfItemManager.addItem(item);
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public void reportBookExposure() {
        if (bookExposed) return;
        bookExposed = true;

        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
        if (books == null || books.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        boolean hasOnline = false;
        int bookId = 0;
        // Only books whose source value is 2 are collected into a comma-separated id list.
        // Example: ids 5 (source 2), 7 (source 1) and 9 (source 2) give "5,9". bookId ends as the
        // last match, 9, and only that book is checked for the free tag below.
        for (int i = 0; i < books.size(); i++) {
            BookItem item = books.get(i);
            if (item.mBookSrc == 2) {
                sb.append(hasOnline ? "," : "");
                sb.append(item.mBookID);
                hasOnline = true;
                bookId = item.mBookID;
            }
        }
        if(hasOnline){
            EventMapData eventMapData = new EventMapData();
            eventMapData.page_type = "bookshelf";
            eventMapData.page_name = "书架页";
            eventMapData.cli_res_type = "expose";
            eventMapData.cli_res_id = sb.toString();
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("book_type", "1");
            // The flag comes from one book only, the last matching one in query order, and an
            // empty string is sent when it is not free.
            eventMap.put("activity_type", BookFreeChecker.getInstance().isFreeBook(String.valueOf(bookId))?"限免":"");
            eventMapData.ext = eventMap;
            Util.showEvent(eventMapData);
        }
    }

    public com.dj.qinxian.qXqNNNXq.SignInfo getAlbumData() {
        // Returns null before onCreate or while no sign data has been fetched.
        return albumLoader != null ? albumLoader.getSignInfo() : null;
    }

    public BannerCardInfo getBannerItem() {
        // With no albums there is nothing to show, and the refresh flag is left untouched.
        if (bannerData.albums.size() == 0) return null;
        if (isNeedsRefresh()) {
            // Consumes the flag so only the next call gets refreshed info; onResume saves and
            // restores it to peek without consuming.
            setNeedsRefresh(false);
            return bannerData.getRefreshedBannerInfo();
        }
        return bannerData.getBannerInfo();
    }

    public boolean isBannerVisible() {
        return false;
    }


    public void reportCloudButtonClick() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", "0");
        BEvent.event("cldButton", map);
    }

    public void trackBookshelfClick(String position) {
        try {
            JSONObject object = new JSONObject();
            object.put("position", position);
            // JSON or tracking exceptions are swallowed, so analytics failures never reach the
            // click path; the same holds for the other track methods.
            SensorsDataHelper.trackEvent2("click_bookshelf_content", object);
        } catch (Exception e) {
        }
    }

    public void trackBookshelfContent(int size, String position) {
        try {
            JSONObject object = new JSONObject();
            // Sent as a number, not a string, unlike the position field.
            object.put("content_number", size);
            object.put("position", position);
            SensorsDataHelper.trackEvent2("get_bookshelf_content", object);
        } catch (Exception e) {
        }
    }
}
