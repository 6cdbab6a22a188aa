package com.torbedor.iReader.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dj.qinxian.permission.PermissionUtils;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The app's general helpers: sizes in pixels, the clock, quick-click guard, query strings,
 * drawables, small files, and the checks of the phone's system.
 */
public class Util {

    /** The horizontal gap, in pixels, between two covers of the book-shelf grid. */
    public static int distance = 0;

    private static final long QUICK_CLICK_INTERVAL = 500;
    private static final int NIGHT_DIM = 0xFF8D8D8D;
    private static final String KEY_NEW_USER_RMB_SHOWN_DATE = "new_user_rmb_chapter_end_shown_date";
    private static long sLastClickTime;

    private static Context app() {
        return IreaderApplication.getInstance();
    }

    private static DisplayMetrics metrics() {
        return app().getResources().getDisplayMetrics();
    }

    // ---------------------------------------------------------------- sizes

    public static int dipToPixel(Context context, float dip) {
        return dipToPixel(context.getResources(), dip);
    }

    public static int dipToPixel(Resources resources, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics()) + 0.5f);
    }

    public static int dipToPixel2(float dip) {
        return dipToPixel(app(), dip);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2((float) dip);
    }

    public static int dipToPixel2(Context context, float dip) {
        return dipToPixel(context, dip);
    }

    public static int dipToPixel3(Context context, float dip) {
        return dipToPixel(context, dip);
    }

    public static int dipToPixel4(float dip) {
        return dipToPixel2(dip);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static float getDensity() {
        return metrics().density;
    }

    /** Pixels to inches, by the screen's density. */
    public static float pixelToIn(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().xdpi;
    }

    public static int inToPixel(Context context, float inch) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inch, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int systemDimen(String name) {
        Resources resources = app().getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    /** The status bar's height where the reader draws under it (notched phones included). */
    public static int getHWStatusBarHeight() {
        return getStatusBarHeight();
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen("navigation_bar_height");
    }

    /** The distance between two points. */
    public static double calculateA2B(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    // ---------------------------------------------------------------- colours and drawables

    /** The colour with its alpha set to the fraction alpha (0..1). */
    public static int addTransparency(float alpha, int color) {
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    /** The colour's hue with the given saturation and brightness, in percent. */
    public static int adjustColor(int color, float saturation, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = saturation / 100f;
        hsv[2] = brightness / 100f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The colour fraction (0..1) of the way from start to end. */
    public static int getColor(float fraction, int start, int end) {
        int a = Math.round(Color.alpha(start) + (Color.alpha(end) - Color.alpha(start)) * fraction);
        int r = Math.round(Color.red(start) + (Color.red(end) - Color.red(start)) * fraction);
        int g = Math.round(Color.green(start) + (Color.green(end) - Color.green(start)) * fraction);
        int b = Math.round(Color.blue(start) + (Color.blue(end) - Color.blue(start)) * fraction);
        return Color.argb(a, r, g, b);
    }

    /** Text colours for the normal, pressed and disabled states. */
    public static ColorStateList createColorStateList(int normal, int pressed, int disabled) {
        int[][] states = {{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}};
        return new ColorStateList(states, new int[]{pressed, disabled, normal});
    }

    /** A rounded rectangle: stroke width and colour, corner radius, fill colour. */
    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** A filled rectangle with its own radius at each corner: top-left, top-right, bottom-right, bottom-left. */
    public static Drawable getShapeRoundBg(float topLeft, float topRight, float bottomRight, float bottomLeft, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(fillColor);
        return drawable;
    }

    /** A rectangle with the eight corner radii of GradientDrawable.setCornerRadii. */
    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] radii, int fillColor) {
        GradientDrawable drawable = (GradientDrawable) getShapeRoundBg(strokeWidth, strokeColor, 0f, fillColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /** An oval: stroke width and colour, fill colour. */
    public static Drawable getShapeOvalBg(int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    // ---------------------------------------------------------------- views

    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void hideView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The side padding of an alert dialog's own content view. */
    public static void applyAlertDialogCenterMargin(ViewGroup content) {
        int side = dipToPixel(content.getResources(), 24);
        content.setPadding(side, content.getPaddingTop(), side, content.getPaddingBottom());
    }

    /** Dims an icon in night mode, and shows it as it is by day. */
    /** Dims the image while the night mode is on. */
    /**
     * Shows the picture at the address (a file path or a url) in the cover view once it is loaded;
     * until then, and when there is none, the view keeps what it shows (its default picture).
     */
    public static void setCover(ImageView view, String url) {
        if (view == null || android.text.TextUtils.isEmpty(url)) {
            return;
        }
        PluginRely.loadImage(view, url, 0, 0, 0, null, android.graphics.Bitmap.Config.RGB_565);
    }

    /** The same for a cover drawn by a CoverView: the loaded picture goes to its setBitmap. */
    public static void setCover(final com.torbedor.iReader.batch.ui.view.CoverView view, final String url) {
        if (view == null || android.text.TextUtils.isEmpty(url)) {
            return;
        }
        view.setTag(url);
        PluginRely.loadImage(url, new com.torbedor.iReader.cache.glide.ZyImageLoaderListener() {
            @Override
            public void onResponse(android.graphics.Bitmap bitmap, String u, boolean isImmediate) {
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception e, String u, Drawable errorDrawable) {
            }
        }, 0, 0, android.graphics.Bitmap.Config.RGB_565);
    }

    public static void setNightModeImageResource(ImageView view) {
        setNightModeImageResource(view, PluginRely.getEnableNight());
    }

    public static void setNightModeImageResource(ImageView view, boolean night) {
        if (night) {
            view.setColorFilter(NIGHT_DIM, PorterDuff.Mode.MULTIPLY);
        } else {
            view.clearColorFilter();
        }
    }

    /** The engine takes Android's key codes, key actions and touch actions as they are. */
    public static int getJNIKeyEventCode(KeyEvent event) {
        return event.getKeyCode();
    }

    public static int getJNIKeyEventAction(KeyEvent event) {
        return event.getAction();
    }

    public static int getJNIMotionEventAction(MotionEvent event) {
        return event.getActionMasked();
    }

    /** Marks a setting for the UI tests: the description goes into its extras. */
    public static void setContentDesc(Preference preference, String desc) {
        preference.getExtras().putString("contentDescription", desc);
    }

    /**
     * Turns the accessibility manager off for this process, as the reader's web view needs:
     * it must not feed the page's text to accessibility services.
     */
    public static void disableAccessibility(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null || !am.isEnabled()) {
            return;
        }
        try {
            java.lang.reflect.Method setState = AccessibilityManager.class.getDeclaredMethod("setState", int.class);
            setState.setAccessible(true);
            setState.invoke(am, 0);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** True when the last click was less than half a second ago; each call counts as a click. */
    public static boolean inQuickClick() {
        return inQuickClick(QUICK_CLICK_INTERVAL);
    }

    public static boolean inQuickClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean quick = now - sLastClickTime < interval && now >= sLastClickTime;
        if (!quick) {
            sLastClickTime = now;
        }
        return quick;
    }

    // ---------------------------------------------------------------- the clock

    /** The clock the app counts days by. No server clock reaches this code, so it is the phone's. */
    public static long getServerTimeOrPhoneTime() {
        return System.currentTimeMillis();
    }

    public static long getServerTime() {
        return getServerTimeOrPhoneTime();
    }

    /** Today as the number yyyyMMdd. */
    public static int getCurrDate() {
        return Integer.parseInt(getTimeFormatStr(getServerTimeOrPhoneTime(), "yyyyMMdd"));
    }

    public static boolean isToday(int date) {
        return date == getCurrDate();
    }

    // ---------------------------------------------------------------- today's reading (task.db, seconds)

    /** Today's reading and listening seconds of the current user on this device. */
    public static int getTodayReadingTime() {
        return TaskDBAdapter.getInstance().queryTodayReadTime();
    }

    /** The seconds read on this device that the reading-time upload has not sent yet. */
    public static int getLocalAllReadingTime() {
        return com.torbedor.iReader.DB.ExperienceDBAdapter.getInstance().queryReadAccumulateTime();
    }

    public static int getTodayReadDurationByType(String readType) {
        return TaskDBAdapter.getInstance().queryTodayReadTime(null, readType);
    }

    public static int getTodayReadingTimeByReadType(String readType) {
        return getTodayReadDurationByType(readType);
    }

    /** Today's seconds of read-aloud and audiobooks. */
    public static int getTodayListenReadingTime() {
        return TaskDBAdapter.getInstance().queryTodayListenTime(null);
    }

    public static int getTodayListenReadingTimeForBook(String bookId) {
        return TaskDBAdapter.getInstance().queryTodayListenTime(bookId);
    }

    /** Today's seconds of short drama played. */
    public static int getTodayWatchSeriesTime() {
        return TaskDBAdapter.getInstance().queryTodayPlayTime();
    }

    /** The new-user cash view at a chapter's end shows once a day. */
    public static boolean isNewUserRMBChapterEndViewCanShowToday() {
        return !isToday(SPHelperTemp.getInstance().getInt(KEY_NEW_USER_RMB_SHOWN_DATE, 0));
    }

    public static void setNewUserRMBChapterEndViewShowInfoToday() {
        SPHelperTemp.getInstance().setInt(KEY_NEW_USER_RMB_SHOWN_DATE, getCurrDate());
    }

    public static String getTimeFormatStr(long time, String pattern) {
        return getTimeFormatStr(new Date(time), pattern);
    }

    public static String getTimeFormatStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getDateStr(Date date) {
        return getTimeFormatStr(date, "yyyy-MM-dd");
    }

    public static String getDateString(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** Milliseconds as HH:mm:ss. */
    public static String millisecondsConvertToHMS(int millis) {
        return getFormatDuration(millis / 1000L);
    }

    /** Seconds as mm:ss, or HH:mm:ss from one hour on. */
    public static String getFormatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    // ---------------------------------------------------------------- text and query strings

    /** Logs a click of the behaviour log (BEvent page_click) with the event's values. */
    public static void clickEvent(EventMapData data) {
        BEvent.clickEvent(eventParams(data), false, null);
    }

    /** Logs a page or block shown (BEvent page_show) with the event's values. */
    public static void showEvent(EventMapData data) {
        BEvent.showEvent(eventParams(data), false, null);
    }

    private static Map<String, String> eventParams(EventMapData data) {
        Map<String, String> params = new HashMap<>();
        if (data == null) {
            return params;
        }
        String[][] values = {{"page_type", data.page_type}, {"page_name", data.page_name},
                {"page_key", data.page_key}, {"cli_res_type", data.cli_res_type}, {"cli_res_id", data.cli_res_id},
                {"cli_res_name", data.cli_res_name}, {"block_type", data.block_type},
                {"block_name", data.block_name}, {"station_uid", data.station_uid}};
        for (String[] value : values) {
            if (value[1] != null) {
                params.put(value[0], value[1]);
            }
        }
        for (int i = 0; data.ext != null && i < data.ext.size(); i++) {
            params.put(data.ext.keyAt(i), String.valueOf(data.ext.valueAt(i)));
        }
        return params;
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The parameters as k=v joined by '&', sorted by key, values as they are: the source of a signature. */
    public static String getSortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    public static String getUrledParamStr(Map<String, String> params) {
        return getUrledParamStr(params, null);
    }

    /** The parameters as a URL query, values encoded, leaving out the key skip (already on the URL). */
    public static String getUrledParamStr(Map<String, String> params, String skip) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getKey().equals(skip)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    /** Appends a query part to a URL, after '?' or '&'. */
    public static String pinUrlParam(String url, String param) {
        if (url == null) {
            return param;
        }
        return url + (url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + param;
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes as megabytes, e.g. "1.5M". */
    public static String fastFileSizeToM(long size) {
        return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
    }

    public static String getCurrentThreadInfo() {
        Thread thread = Thread.currentThread();
        return thread.getName() + "(" + thread.getId() + ")";
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNull(Collection<?> collection) {
        return isEmpty(collection);
    }

    /**
     * Scrambles text for the shelf backup and the downloaded tokens. It is its own inverse:
     * encrypt(encrypt(s)) is s.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 0x07;
        }
        return new String(chars);
    }

    /** The avatar URL as stored: a missing one ("", blank or the text "null") is "". */
    public static String convertAvatar(String avatar) {
        return STR.isEmptyNull(avatar) ? "" : avatar.trim();
    }

    public static byte[] desEncrypt(byte[] data, String key) throws Exception {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] desDecrypt(byte[] data, String key) throws Exception {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] des(int mode, byte[] data, String key) throws Exception {
        KeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher.doFinal(data);
    }

    // ---------------------------------------------------------------- files

    /** Tells the user when the card is missing; true then. */
    public static boolean toastSdcard() {
        return !SDCARD.hasSdcard(true);
    }

    /** Whether a file can be written to the card's cache folder, for error reports. */
    public static String testWriteFile() {
        String path = SDCARD.getCacheSDCardDir() + "test_write.tmp";
        boolean ok = FILE.writeFile(new byte[]{1}, path);
        FILE.delete(path);
        return "testWriteFile:" + ok;
    }

    public static void close(Closeable closeable) {
        FILE.close(closeable);
    }

    public static void close(android.database.Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /** A file's content Uri, for another app (the camera) to write to. */
    public static Uri getFileUrl(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.dj.qinxian.provider", file);
    }

    public static String readString(String path) {
        return FILE.read(path);
    }

    public static boolean writeString(String path, String content) {
        return writeStringFile(path, content, false);
    }

    public static boolean writeStringFile(String path, String content, boolean append) {
        FILE.createDirWithFile(path);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** Writes the text gzipped. */
    public static boolean saveGzipData(String path, String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
        return FILE.writeFile(out.toByteArray(), path);
    }

    /** Reads what saveGzipData wrote; null when there is none. */
    public static String readGzipData(String path) {
        if (!FILE.isExist(path)) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new java.io.FileInputStream(path))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static String readStringFromAssets(String name) {
        try (InputStream in = app().getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Copies the asset name to dir + destName. */
    public static boolean copy(Context context, String name, String dir, String destName) {
        try (InputStream in = context.getAssets().open(name)) {
            return FILE.writeFile(readAll(in), new File(dir, destName).getPath());
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void setSetting(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    // ---------------------------------------------------------------- the system

    public static boolean isAboveAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isGreaterAndroidP() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A system property ("" when unset), as android.os.SystemProperties holds it. */
    static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** MIUI 10 or later: ro.miui.ui.version.code is 8 from MIUI 10 on. */
    public static boolean isAboveMIUI10() {
        return parseInt(getSystemProperty("ro.miui.ui.version.code")) >= 8;
    }

    /** Whether a store book still has chapters that are not on the device (they come one by one). */
    public static boolean hasNeedDownChap(AbsBook book) {
        if (book == null || book.getBookItem() == null || book.getBookItem().mBookID <= 0) {
            return false;
        }
        int bookId = book.getBookItem().mBookID;
        ArrayList<ChapterItem> chapters = book.getChapterList(false, null);
        for (int i = 1; chapters != null && i <= chapters.size(); i++) {
            if (!FILE.isExist(PATH.getValviVioChapPathName(bookId, i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the store book's chapters are being downloaded now. */
    public static boolean hasTask(AbsBook book) {
        return book != null && book.getBookItem() != null
                && NormeZaQueue.getQueue().isDownloading(NormeZaUtil.bookKey(String.valueOf(book.getBookItem().mBookID)));
    }

    /** Whether the app may draw over other apps (the eye-protection filter needs it). */
    public static boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(app());
    }

    /**
     * Eye protection on or off from the reader's menu: the config follows, and the filter over the
     * screen (ScreenFilterService) with it. Turning it on without the overlay permission asks for
     * it first (the settings screen); the filter comes when the app is back with the permission.
     */
    public static void changeProtectEyesMIUILocal(boolean on) {
        if (on && !PermissionUtils.canDrawOverlays()) {
            PermissionUtils.requestOverlayPermission(APP.getCurrActivity(),
                    () -> ConfigMgr.getInstance().getReadConfig().changeProtectEyes(true), null);
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeProtectEyes(on);
        forceChangeProtectEyesMIUILocal();
    }

    /** Starts or stops the eye-protection filter as the reading config says. */
    public static void forceChangeProtectEyesMIUILocal() {
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            ScreenFilterService.startService(app());
        } else {
            ScreenFilterService.stopService(app());
        }
    }

    /** The notifications' small icon: the app's icon. */
    public static int getNotificationIconId() {
        return app().getApplicationInfo().icon;
    }

    /** The package of the process pid, or null. */
    public static String getPackageNameByPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
                }
            }
        }
        return null;
    }

    /** The (first) package of the app with uid, or null. */
    public static String getPackageNameByUidForZyGame(Context context, int uid) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        return packages != null && packages.length > 0 ? packages[0] : null;
    }

    /** The MD5 of a package's first signing certificate, or null when it is not installed. */
    @SuppressWarnings("deprecation")
    public static String getPackageSignatureByPackageName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return MD5.getString(java.security.MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            return null;
        }
    }
}
