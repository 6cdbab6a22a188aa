/*
 * Drives a subscribed-books list. It loads pages of books for one list type from
 * SubscribeRepository, turns per-book and bulk reminders on or off, and passes results to the
 * fragment only while it is attached. Paging state lives in subscribeList: the first-page load
 * replaces it and each later page extends it. When notifications are off, enabling a reminder
 * shows a dialog that sends the user to system settings and parks the request for onResume to
 * replay or drop. A deferred refresh also waits for onResume, through needsRefresh.
 */
package com.dj.qinxian.bookshelf.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.repository.SubscribeRepository;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.item.BookPage;
import com.torbedor.iReader.bookshelf.item.OnlineBook;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.bookshelf.ui.view.SubscribeDialogView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import org.json.JSONObject;

public class SubscribeListPresenter extends FragmentPresenter<SubscribeListFragment> {

    /**
     * One notification dialog per presenter instance. At most one shows at a time, and onDismiss
     * clears it.
     */
    private Dialog dialog;

    private SubscribeRepository repository = new SubscribeRepository();
    private int type;
    private BookPage subscribeList;

    /**
     * Set only by the dialog's confirm action and consumed by the next onResume. Together with
     * pendingItem and resultCallback it forms one parked enable request, so a later confirm
     * replaces an earlier one.
     */
    private boolean needsNotificationSetup;
    private OnlineBook pendingItem;
    private SubscribeRepository.ResultCallback<Integer> resultCallback;
    /**
     * Set by markNeedsRefresh and acted on only in onResume, so the reload waits until the screen
     * is resumed.
     */
    private boolean needsRefresh;

    public SubscribeListPresenter(SubscribeListFragment view) {
        super(view);
    }

    /**
     * Shows nothing if a dialog is already on screen or the view has no activity. Confirm
     * dismisses the dialog, opens notification settings and then runs onConfirm. Cancel, from the
     * button or the back key, only redraws the list. Any dismissal clears the dialog field, so a
     * later call can show a new dialog.
     */
    private void showNotificationDialog(final Runnable onConfirm) {
        if (dialog != null && dialog.isShowing())
            return;

        final Activity activity = getActivity();
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        SubscribeDialogView view = new SubscribeDialogView(activity);
        view.setActionListener(new SubscribeDialogView.OnDialogActionListener() {
            @Override
            public void onCancel() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isViewAttached())
                    getView().notifyDataSetChanged();
            }

            @Override
            public void onEnsure() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Activity act = getActivity();
                // When the activity is gone, onConfirm is skipped as well, so no request gets
                // parked.
                if (act == null) return;
                MineRely.gotoNotificationSet(act);
                if (onConfirm != null)
                    onConfirm.run();
            }
        });

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setContentView(view);
        // Touching outside does not close the dialog. The back key does, and it reaches the cancel
        // listener below rather than the view's onCancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isViewAttached())
                    getView().notifyDataSetChanged();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }
        });
        alertDialog.show();
        dialog = alertDialog;

        Window win = alertDialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            // The width is 80% of the display, e.g. 864 px on a 1080 px display. The height wraps
            // the content, and the transparent background means only the custom view is drawn.
            lp.width = (int) (PluginRely.getDisplayWidth() * 0.8f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.45f;
            win.setAttributes(lp);
            win.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Requests the page after the current one; for example, page 3 leads to a request for 4. It
     * then stores the returned page number and appends that page's books. subscribeList is updated
     * even after the view detaches, and it must already hold a first page from onRefresh.
     */
    public void loadNextPage() {
        repository.fetchSubscribeList(type, subscribeList.getPage() + 1, new SubscribeRepository.ListCallback<BookPage>() {
            @Override
            public void onSuccess(BookPage bookPage) {
                subscribeList.setPage(bookPage.getPage());
                subscribeList.getBooks().addAll(bookPage.getBooks());
                if (!isViewAttached())
                    return;
                getView().showListView(subscribeList, true, false);
            }

            @Override
            public void onFail(int code, String message) {
                if (!isViewAttached())
                    return;
                getView().showErrorView(true);
            }
        });
    }

    public Activity getActivity() {
        return isViewAttached() ? getView().getActivity() : null;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0. That value selects the first empty hint and is sent
        // unchanged with every list request.
        Bundle bundle = getView().getArguments();
        if (bundle != null)
            type = bundle.getInt("type");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending refresh wins over a parked enable request. It clears needsNotificationSetup,
        // scrolls to the top and reloads page 1 with the loading view.
        if (needsRefresh) {
            needsRefresh = false;
            needsNotificationSetup = false;
            if (isViewAttached()) {
                getView().getRecyclerView().scrollToPosition(0);
            }
            autoRefresh(true);
        }

        if (needsNotificationSetup) {
            needsNotificationSetup = false;
            // The parked request is replayed only if notifications are now enabled. Otherwise the
            // list is just redrawn.
            if (MineRely.isNotificationEnabled(getActivity()) && pendingItem != null) {
                enableReminder(pendingItem, resultCallback);
            } else if (isViewAttached()) {
                getView().notifyDataSetChanged();
            }
        }
        // Cleared on every resume, so a parked request is tried at most once.
        pendingItem = null;
        resultCallback = null;
    }

    /**
     * Always asks for page 1 and, on success, replaces subscribeList with the result. The
     * replacement happens only while the view is attached, so a result that arrives after detach
     * leaves the old list in place.
     */
    public void onRefresh() {
        repository.fetchSubscribeList(type, 1, new SubscribeRepository.ListCallback<BookPage>() {
            @Override
            public void onSuccess(BookPage bookPage) {
                if (!isViewAttached())
                    return;
                getView().showListView(bookPage, false, false);
                subscribeList = bookPage;
            }

            @Override
            public void onFail(int code, String message) {
                if (!isViewAttached())
                    return;
                getView().showErrorView(false);
            }
        });
    }

    /**
     * Type 0 gets the first hint. Every other type, including unknown values, gets the second.
     */
    public CharSequence getEmptyHint() {
        if (type == 0) {
            return "目前暂无追更书籍哟~";
        } else {
            return "书架中暂无连载书籍呦~";
        }
    }

    public void loadMore() {
        if (!isViewAttached())
            return;
        loadNextPage();
    }

    public void onRetryLoadMore() {
        if (!isViewAttached())
            return;
        loadNextPage();
    }

    public void pullDownToRefresh() {
        if (!isViewAttached())
            return;
        onRefresh();
    }

    public void clickToRefresh() {
        if (!isViewAttached())
            return;
        autoRefresh(true);
    }

    /**
     * Does nothing for a null item or for one whose state is already 1, the value the bulk enable
     * writes and disableReminder requires. With notifications on, it calls openSubscribe, forwards
     * the result to callback and, on success, tells the view. With them off, it only shows the
     * dialog and, on confirm, parks item and callback for onResume.
     */
    public void enableReminder(OnlineBook item, final SubscribeRepository.ResultCallback<Integer> callback) {
        if (item == null) return;
        if (item.state == 1) return;

        if (MineRely.isNotificationEnabled(getActivity())) {
            repository.openSubscribe(item.getBookId(), new SubscribeRepository.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    if (callback != null) {
                        callback.onSuccess(integer);
                    }
                    if (isViewAttached())
                        mView.onReminderChanged();
                }

                @Override
                public void onFailure(Integer result, int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(result, errorCode, errorMsg);
                    }
                }
            });
        } else {
            // Remember the request so it can be retried in onResume after returning from the notification settings
            showNotificationDialog(new Runnable() {
                @Override
                public void run() {
                    needsNotificationSetup = true;
                    pendingItem = item;
                    resultCallback = callback;
                }
            });
        }

        // The analytics event is sent as soon as the request starts or the dialog appears, before
        // any result. Any exception from building or sending it is swallowed, so it cannot break
        // the toggle.
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", String.valueOf(item.getBookId()));
            properties.put("switch_status", "on");
            properties.put("item_type", "book");
            properties.put("reminder_entrance", "书架更新订阅列表");
            SensorsDataHelper.trackEvent2("update_reminder", properties);
        } catch (Exception ignored) {

        }
    }

    /**
     * Acts only on state 1 and has no notification check. It calls cancelSubscribe directly and
     * forwards that call's result.
     */
    public void disableReminder(final OnlineBook item, final SubscribeRepository.ResultCallback<Integer> callback) {
        if (item == null) return;
        if (item.state != 1) return;

        repository.cancelSubscribe(item.getBookId(), new SubscribeRepository.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer id) {
                if (callback != null) {
                    callback.onSuccess(id);
                }
                if (isViewAttached())
                    mView.onReminderChanged();
            }

            @Override
            public void onFailure(Integer result, int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(result, errorCode, errorMsg);
                }
            }
        });

        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", String.valueOf(item.getBookId()));
            properties.put("switch_status", "off");
            properties.put("item_type", "book");
            properties.put("reminder_entrance", "书架更新订阅列表");
            SensorsDataHelper.trackEvent2("update_reminder", properties);
        } catch (Exception ignored) {

        }
    }

    /**
     * On success, every loaded book is set to state 1 locally instead of reloading the list, and
     * updatePage gets the current page number. Failure only shows a toast and leaves the states
     * untouched.
     */
    public void enableAllReminders() {
        repository.openAllSubscribe(new SubscribeRepository.ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                if (subscribeList != null && subscribeList.getBooks() != null) {
                    List<OnlineBook> books = subscribeList.getBooks();
                    for (OnlineBook book : books) {
                        book.state = 1;
                    }
                    subscribeList.updatePage(subscribeList.getPage());
                }
                if (!isViewAttached())
                    return;
                getView().showListView(subscribeList, false, true);
            }

            @Override
            public void onFailure(List<String> list, int errorCode, String errorMsg) {
                PluginRely.showToast("开启全部失败");
            }
        });
    }

    public void cancelAllReminders() {
        // Works like enableAllReminders but writes state 2, which disableReminder treats as
        // already off.
        repository.cancelAllSubscribe(new SubscribeRepository.ListCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (subscribeList != null && subscribeList.getBooks() != null) {
                    List<OnlineBook> books = subscribeList.getBooks();
                    for (OnlineBook book : books) {
                        book.state = 2;
                    }
                    subscribeList.updatePage(subscribeList.getPage());
                }
                if (!isViewAttached())
                    return;
                getView().showListView(subscribeList, false, true);
            }

            @Override
            public void onFail(int code, String message) {
                PluginRely.showToast("取消全部失败");
            }
        });
    }

    /**
     * isShowLoading only decides whether the loading view appears before the first-page request.
     */
    public void autoRefresh(boolean isShowLoading) {
        if (!isViewAttached())
            return;
        if (isShowLoading)
            getView().showRefreshView();
        onRefresh();
    }

    public void markNeedsRefresh() {
        needsRefresh = true;
    }
}
