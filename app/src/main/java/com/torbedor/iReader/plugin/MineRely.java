package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Share.view.TxtPreviewView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.DB.iReader.BookTrack;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.net.HttpsChannel;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.NotificationSetUtil;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's services as the "mine" page and its plugins reach them: analytics, login, privacy
 * state, reward-video state.
 */
public class MineRely {

    /** A plugin request's outcome. */
    public interface IRequestListener {
    }

    private static boolean sPlayRewardVideo;
    /** Set by the app-update prompt while it shows. */
    public static volatile boolean sUpdateShowing;

    /** Sends an analytics event, its page fields filled from the current page. */
    public static void sensorsTrack(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties);
    }

    /** Sends an analytics event with the page fields the caller set. */
    public static void sensorsTrackNoReplace(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    /** Uploads the reading time not yet sent, at once. */
    public static void uploadTasks() {
        TaskMgr.getInstance().uploadTasks();
    }

    /** The depth of today's reading the reader's analytics report (main_user_deepth): today's reading seconds. */
    public static long getTodayReadDepth() {
        return Util.getTodayReadingTime();
    }

    /** Remembers the recommendation a book was opened from, for its reading-time events. */
    public static void updateBookTrack(String bookId, String requestId, String recInfo) {
        BookTrack.read(bookId).update(requestId, recInfo);
    }

    /** The colour the reader highlights with, as last picked (the highlight window keeps it). */
    /** The emoji a reader just picked on a paragraph grows and settles back. */
    public static void animEmojiIcon(android.widget.ImageView icon) {
        if (icon != null) {
            icon.animate().cancel();
            icon.setScaleX(1.6f);
            icon.setScaleY(1.6f);
            icon.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    public static int getHighLightColor() {
        return SPHelper.getInstance().getInt("HighlightColor", -36352);
    }

    /** The gold-task page (the welfare half page). */
    public static void jumpGoldH5(Activity activity) {
        if (activity != null) {
            DynamicPageLauncher.openUrl(activity, URL.URL_GOLD_NEWSTYLE, null, -1, true);
        }
    }

    private static Bundle readPageTheme = new Bundle();

    /**
     * The reading page's theme changed (its name, the render config with the colours, the skin):
     * kept for the pages that dress like the reader, and sent to analytics.
     */
    public static void onReadPageThemeChange(String themeName, RenderConfig config, String skinOrTheme) {
        Bundle theme = new Bundle();
        theme.putString("themeName", themeName);
        theme.putString("skin", skinOrTheme);
        if (config != null) {
            theme.putInt("bgColor", config.getBgColor());
            theme.putInt("fontColor", config.getFontColor());
            theme.putString("bgImagePath", config.getBgImgPath());
        }
        readPageTheme = theme;
        try {
            JSONObject properties = new JSONObject();
            properties.put("theme", themeName);
            sensorsTrack("reading_theme_change", properties);
        } catch (Exception ignored) {
        }
    }

    /** The reading page's theme as last set (empty before any). */
    public static Bundle getReadPageThemeBundle() {
        return new Bundle(readPageTheme);
    }

    /**
     * The share card of a book's passage, comment or idea (from: "book_txt", "comment_book",
     * "comment_chapter" or "comment_idea"; the bundle as the card reads it) over the page. Its share
     * button draws the card into a picture and hands that to the apps that share pictures.
     */
    public static Dialog shareImage(final Activity activity, final String from, Bundle bundle) {
        if (activity == null) {
            return null;
        }
        final TxtPreviewView card = new TxtPreviewView(activity, from);
        card.bindData(from, bundle == null ? new Bundle() : bundle);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(card)
                .setPositiveButton(R.string.share_card_share, (d, which) -> {
                    String path = PATH.getCacheDir() + "share_card_" + from + ".jpg";
                    if (!BM.compress(BM.getPicture(card), path)) {
                        return;
                    }
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/jpeg");
                    send.putExtra(Intent.EXTRA_STREAM, Util.getFileUrl(activity, new File(path)));
                    activity.startActivity(Intent.createChooser(send, from));
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /** Whether the user accepted the privacy policy and the user agreement. */
    public static boolean isAllowPrivacyAndAgreement() {
        return PrivacyDialogHelper.isUserAgreed();
    }

    /**
     * Asks the user for a nick name and sets it; onChanged runs once the server took it (a post
     * that needed one is retried there). onRetry is the caller's second retry path. Callable from
     * any thread: the dialog opens on the main one.
     */
    public static void changeNickName(final Activity activity, final Runnable onChanged, final Runnable onRetry) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(() -> changeNickName(activity, onChanged, onRetry));
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(Account.getInstance().getNickName());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.account_set_nick)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String nick = input.getText().toString().trim();
                    if (TextUtils.isEmpty(nick)) {
                        APP.showToast(R.string.account_set_nick);
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", Account.getInstance().getUserName());
                    params.put("session_id", Account.getInstance().getSessionId());
                    params.put("nick", nick);
                    AccountHandler.signWithHash(params);
                    new HttpsChannel((event, obj) -> {
                        if (event != 5) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject((String) obj);
                            if (json.optInt("code", -1) == 0) {
                                Account.getInstance().saveUserInfo(json.getJSONObject("body").toString());
                                if (onChanged != null) {
                                    APP.getCurrHandler().post(onChanged);
                                }
                            } else {
                                APP.showToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            APP.showToast(R.string.tip_net_error);
                        }
                    }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_SET_NICK), params);
                })
                .show();
    }

    /**
     * Opens the login page (bundle: its extras, such as where the login was asked for); once the
     * page closes with the user logged in, onLoggedIn runs.
     */
    public static void login(Activity activity, Bundle bundle, final Runnable onLoggedIn) {
        if (activity == null) {
            return;
        }
        final Context app = activity.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.unregisterReceiver(this);
                if (intent.getBooleanExtra("isLogin", false) && onLoggedIn != null) {
                    onLoggedIn.run();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, new IntentFilter("action_login"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, new IntentFilter("action_login"));
        }
        Intent intent = new Intent().setClassName(activity, "com.torbedor.iReader.account.Login.ui.LoginActivity");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /** The callback hears every account change (login, logout, switch) for the app's lifetime. */
    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().addAccountChangeCallback(callback);
    }

    /** Whether this is one of the app's secondary packages (the "speed" one), where sharing is off. */
    /** Whether the user started the app new on this version (the launcher records it, GuideUtil). */
    public static boolean isFirstStart() {
        return com.torbedor.iReader.guide.GuideUtil.isNewUserOnCurrentVersion();
    }

    public static boolean isMultiPackage() {
        return MultiPackageUtil.isSpeed();
    }

    /**
     * Whether the app-update prompt is up (it sets this while it shows); other prompts, such as
     * the reader's retain pop, wait for it.
     */
    public static boolean isUpdateShowing() {
        return sUpdateShowing;
    }

    /** The place among the main screen's bottom tabs of the tab of that name ("bookstore"...), -1 none. */
    public static int parseTabIndex(String tab) {
        return MainTabNavigator.getTabIndex(tab);
    }

    public static boolean isNotificationEnabled(Activity activity) {
        return NotificationSetUtil.isNotificationEnabled(activity);
    }

    /** Opens the system's notification settings of this app. */
    public static void gotoNotificationSet(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    /** The loading animation (a Lottie file) the pages show while they load. */
    public static int getRawJumpResources() {
        return R.raw.loading_jump;
    }

    /** Opens the ad wall of the ad module for an entrance; its rewards come in the callback. */
    public static void startAdWall(String entrance, Bundle params, Callback callback) {
        AdUtil.startAdWall(entrance, params, callback);
    }

    /** Marks that a reward video was asked for, so the return from it is not taken as a new start. */
    public static void setPlayRewardVideo(boolean play) {
        sPlayRewardVideo = play;
    }
}
