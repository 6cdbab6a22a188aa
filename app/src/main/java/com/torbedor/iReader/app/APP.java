package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * App-wide access: the context, resources and strings, the current activity and its handler,
 * toasts, the progress dialog, and the state the reader shares between its screens.
 */
public class APP {
    /** Whether the app has an activity in the foreground. */
    public static volatile boolean sIsFontground;
    /** When the app last went to the background, in ms; 0 while it never did. */
    public static volatile long backgroundTime;
    public static boolean isScreenPortrait = true;
    public static boolean isInMultiWindowMode;
    /** In split screen: whether the app's window is the lower one. */
    public static boolean isInMultiWindowBottom;
    /** Whether this launch is the first of a new user. */
    public static boolean isNewUserFirstLaunch;
    /** Whether the main screen (the bookshelf) has been started. */
    public static boolean isStartBookShelf;
    /** The handler of the main screen, while it exists. */
    public static Handler mBookShelfHandler;
    /** Id of the book the reader has open, -1 when none. */
    public static int mBookId = -1;
    /** Where the book being opened was opened from. */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;
    public static boolean forbiddenShowBookDetailPatch;
    /** When the reward video that gives listening time was last watched, in ms. */
    public static long mWatchVIDEODownLoadTime;

    private static final String URL_BOOKS_EXTRA_INFO = URL.URL_BASE_PHP + "/zyapi/book/extraInfo?bookIds=";

    private static boolean sSwitchUser;
    private static boolean sEnableScrollToLeft = true;
    private static boolean sEnableScrollToRight = true;
    private static ProgressDialog sProgressDialog;

    /** Told when the user cancels the progress dialog, with the dialog's tag. */
    public interface OnDialogEventListener {
        void onCancel(Object tag);
    }

    public static Context getAppContext() {
        return IreaderApplication.getInstance().getApplicationContext();
    }

    public static Context getAppBaseContext() {
        return IreaderApplication.getInstance().getBaseContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /** The string resource of the given name, or defValue where there is none. */
    public static String getString(String name, String defValue) {
        if (TextUtils.isEmpty(name)) {
            return defValue;
        }
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? defValue : getResources().getString(id);
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static void getMetrics(DisplayMetrics metrics) {
        metrics.setTo(getResources().getDisplayMetrics());
    }

    /** The activity on top, or null while the app has none. */
    public static Activity getCurrActivity() {
        return ApplicationLifeManager.getInstance().getCurrActivity();
    }

    /** The handler that the current screen handles its messages with (the app's where it has none). */
    public static Handler getCurrHandler() {
        Activity activity = getCurrActivity();
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).getHandler();
        }
        return IreaderApplication.getInstance().getHandler();
    }

    public static void sendMessage(Message msg) {
        getCurrHandler().sendMessage(msg);
    }

    public static void sendMessage(int what, Object obj) {
        getCurrHandler().sendMessage(Message.obtain(null, what, obj));
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        getCurrHandler().sendMessage(Message.obtain(null, what, arg1, arg2));
    }

    public static void sendMessage(int what, Object obj, Bundle data) {
        Message msg = Message.obtain(null, what, obj);
        msg.setData(data);
        getCurrHandler().sendMessage(msg);
    }

    public static void sendEmptyMessage(int what) {
        getCurrHandler().sendEmptyMessage(what);
    }

    public static void sendEmptyMessage(int what, long delayMillis) {
        getCurrHandler().sendEmptyMessageDelayed(what, delayMillis);
    }

    public static void removeMessage(int what) {
        getCurrHandler().removeMessages(what);
    }

    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showProgressDialog(String msg) {
        showProgressDialog(getCurrActivity(), msg, null, null);
    }

    public static void showProgressDialog(String msg, OnDialogEventListener listener) {
        showProgressDialog(getCurrActivity(), msg, listener, null);
    }

    public static void showProgressDialog(String msg, OnDialogEventListener listener, Object tag) {
        showProgressDialog(getCurrActivity(), msg, listener, tag);
    }

    public static void showProgressDialog(Activity activity, String msg, OnDialogEventListener listener) {
        showProgressDialog(activity, msg, listener, null);
    }

    /**
     * Shows one progress dialog at a time on the activity; a new one replaces the last. When the
     * user cancels it (back key), the listener gets the tag.
     */
    private static void showProgressDialog(final Activity activity, final String msg,
                                           final OnDialogEventListener listener, final Object tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog(false);
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(msg);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel(tag);
                        }
                    }
                });
                sProgressDialog = dialog;
                dialog.show();
            }
        });
    }

    public static void hideProgressDialog() {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog(false);
            }
        });
    }

    /** Closes the progress dialog as the user would, so its listener is told. */
    public static void cancelProgressDialog() {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog(true);
            }
        });
    }

    private static void dismissProgressDialog(boolean cancel) {
        ProgressDialog dialog = sProgressDialog;
        sProgressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            if (cancel) {
                dialog.cancel();
            } else {
                dialog.dismiss();
            }
        }
    }

    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setPauseOnScrollListener(ListView listView, AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    /** Marks that the account was switched. */
    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    /**
     * Turns the swipes of the current screen on or off (off while a seek bar is dragged). The
     * screen's swipe gesture stays on only while both directions are.
     */
    public static void setEnableScrollToLeft(boolean enable) {
        sEnableScrollToLeft = enable;
        applyScrollEnable();
    }

    public static void setEnableScrollToRight(boolean enable) {
        sEnableScrollToRight = enable;
        applyScrollEnable();
    }

    private static void applyScrollEnable() {
        Activity activity = getCurrActivity();
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).setGuestureEnable(sEnableScrollToLeft && sEnableScrollToRight);
        }
    }

    /** An alert over the current screen; buttons is a string-array resource, 0 for none. */
    public static void showDialog(String title, String message, int buttons, IDefaultFooterListener listener, Object reserve) {
        showAlert(title, message, buttons, null, listener, true);
    }

    /** An alert with a cancel and a confirm button. */
    public static void showDialog(String title, String message, IDefaultFooterListener listener, Object reserve) {
        showAlert(title, message, 0, new String[]{getString(android.R.string.cancel), getString(android.R.string.ok)}, listener, true);
    }

    public static void showDialog_custom(String title, String message, int buttons, IDefaultFooterListener listener,
                                         boolean cancelable, Object reserve) {
        showAlert(title, message, buttons, null, listener, cancelable);
    }

    /** An alert with a confirm button only. */
    public static void showDialog_OK(String title, String message, IDefaultFooterListener listener, Object reserve) {
        showAlert(title, message, 0, new String[]{"", getString(android.R.string.ok)}, listener, true);
    }

    private static void showAlert(final String title, final String message, final int buttonsRes, final String[] buttons,
                                  final IDefaultFooterListener listener, final boolean cancelable) {
        final Activity activity = getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogController controller = activity instanceof ActivityBase
                        ? ((ActivityBase) activity).getAlertDialogController() : new AlertDialogController();
                controller.setListenerResult(listener);
                if (buttons == null) {
                    controller.showDefaultDialog(activity, title, message, buttonsRes, cancelable);
                } else {
                    controller.showDialog(activity, message, title, buttons[0], buttons[1], cancelable, cancelable);
                }
            }
        });
    }

    /** The book whose file the engine could not read (error 408); it is to be downloaded again. */
    private static BookItem sReDownloadBookItem;

    public static void setReDownloadBookItem(BookItem item) {
        sReDownloadBookItem = item;
    }

    /** Starts the app's own ad SDK through the ad module; from names the screen that asks. */
    public static void initDJAdSDK(Application application, String from) {
        Bundle bundle = new Bundle();
        bundle.putString(AdUtil.TRANSACT_COMMAND, "init_dj_ad_sdk");
        bundle.putString("from", from);
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            proxy.transact(bundle, null);
        }
    }

    /**
     * Fetches the extra info of the books with the given ids ("5,9") and keeps each book's in the
     * extra table: its JSON, and when it was fetched.
     */
    public static void getBooksExtraInfo(String bookIds) {
        if (TextUtils.isEmpty(bookIds)) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    JSONArray books = json.optInt("code", -1) == 0 ? json.optJSONArray("body") : null;
                    for (int i = 0; books != null && i < books.length(); i++) {
                        JSONObject book = books.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("bookid", book.getInt("bookId"));
                        values.put("ext", book.toString());
                        values.put("updatetime", System.currentTimeMillis());
                        DBAdapter.getInstance().insert(DBAdapter.TABLE_EXTRA, null, values);
                    }
                } catch (Exception e) {
                    // a reply that is not the expected JSON leaves the table as it was
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_BOOKS_EXTRA_INFO + Uri.encode(bookIds)));
    }

    /** Clears what the reader kept of the book it had open, when it closes the book. */
    public static void clearBookStatus() {
        mBookId = -1;
        mCurOpenReadFrom = null;
        mCurOpenReadBillboard = null;
        forbiddenShowBookDetailPatch = false;
    }
}
