/*
 * Stores a one-time prompt (title, content and URL) in files under the app's private "push"
 * directory and shows it on the bookshelf or bookstore tab. saveDialogInfo writes the prompt as
 * JSON. showDialogIfNeeded reads it back, shows a dialog whose action opens the URL, and then
 * creates a flag file. Once that flag file exists, shouldShowOn returns false for every tab, so
 * the prompt never appears again, even if new info is saved.
 */
package com.torbedor.iReader.message;

import android.content.Context;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakPayDialogHelper {

    public static final String DIALOG_CONTENT_KEY = "JSON_KEY_DIALOG_CONTENT";
    public static final String DIALOG_URL_KEY = "JSON_KEY_DIALOG_URL";
    public static final String DIALOG_TITLE_KEY = "JSON_KEY_DIALOG_TITLE";

    /**
     * Accepts only the simple class name of BookShelfFragment or the literal "BookStoreFragment".
     * A null name or any other tab returns false.
     */
    public static boolean shouldShowOn(String tabName) {
        if (isNotificationShown()) return false;
        return tabName != null &&
                (BookShelfFragment.class.getSimpleName().equals(tabName)
                        || "BookStoreFragment".equals(tabName));
    }

    public static void saveDialogInfo(String content, String url, String title) {
        // Content and URL are required. Title may be null, and the dialog then falls back to a
        // default title.
        if (STR.isEmptyNull(content) || STR.isEmptyNull(url)) return;

        JSONObject info = new JSONObject();
        try {
            info.put(DIALOG_TITLE_KEY, title);
            info.put(DIALOG_CONTENT_KEY, content);
            info.put(DIALOG_URL_KEY, url);

            // The JSON goes first to a sibling path ending in "_tmp" and is then renamed onto the
            // path that readDialogInfo reads.
            String tempPath = getDialogInfoPath() + "_tmp";
            FILE.writeFile(info.toString().getBytes(), tempPath);
            FILE.rename(tempPath, getDialogInfoPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showDialogIfNeeded(String tabName) {
        if (!shouldShowOn(tabName)) return;
        JSONObject dialogInfo = readDialogInfo();
        if (dialogInfo == null) return;
        // optString returns an empty string for a missing key, which is why the check below
        // compares against "".
        String title = dialogInfo.optString(DIALOG_TITLE_KEY);
        String content = dialogInfo.optString(DIALOG_CONTENT_KEY);
        final String url = dialogInfo.optString(DIALOG_URL_KEY);
        if (!"".equals(content) && !"".equals(url)) {
            String defaultTitle = APP.getString(R.string.breakpay_dialog_title);
            APP.showDialog_custom(TextUtils.isEmpty(title) ? defaultTitle : title,
                    content, R.array.break_pay, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int what, Object msg) {
                            // Only footer event 11 opens the URL, and only when a current activity
                            // exists. Other events do nothing here.
                            if (what == 11) {
                                if (APP.getCurrActivity() != null) {
                                    DynamicPageLauncher.launch(APP.getCurrActivity(), url, null);
                                }
                            }
                        }
                    }, false, null);
            // The flag is written as soon as the dialog is requested, not when the user taps
            // anything, so the prompt counts as shown either way.
            markNotificationShown();
        }
    }

    public static boolean isNotificationShown() {
        String showFlagPath = getNotificationFlagPath();
        return FILE.isExist(showFlagPath);
    }

    /**
     * The returned path ends with a separator, so file names can be appended directly.
     */
    private static String getPushDir() {
        return APP.getAppContext().getDir("push", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    private static String getNotificationFlagPath() {
        return getPushDir() + "push_breakpay_show_notification";
    }

    private static String getDialogInfoPath() {
        return getPushDir() + "push_breakpay_dialog_info";
    }

    /**
     * Returns null when the text read is null or empty, or when it is not valid JSON.
     */
    private static JSONObject readDialogInfo() {
        String dialogInfoStr = FILE.read(getDialogInfoPath());
        if (!STR.isEmptyNull(dialogInfoStr)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dialogInfoStr);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates an empty flag file; its existence alone marks the prompt as shown. An IOException is
     * only printed, which leaves the prompt eligible to show again.
     */
    public static void markNotificationShown() {

        if (isNotificationShown()) return;

        File file = new File(getNotificationFlagPath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
