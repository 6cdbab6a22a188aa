package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torbedor.iReader.account.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What the app knows of the device: model and screen, network, and the device ids that are read
 * only after the user accepted the privacy policy (initTelepone).
 */
public class DeviceInfor {
    public static final String mModelNumber = Build.MODEL;
    public static final String mBrand = Build.BRAND;
    public static final String mAndroidVersion = Build.VERSION.RELEASE;
    public static ScreenType mScreenType = ScreenType.PHONE;

    /** Network codes: none, and Wi-Fi; other connections are mobile. */
    private static final int NET_NONE = -1;
    private static final int NET_WIFI = 3;
    private static final int NET_MOBILE = 1;

    private static final String PREFS = "device_infor";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String sIMEI;
    private static String sOriginIMEI;
    private static String sOriginIMEI2;
    private static String sAndroidId;
    private static int sLastNetType = Integer.MIN_VALUE;

    public enum ScreenType {
        PHONE, PAD
    }

    /** Screen diagonal classes, in inches. */
    public enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN
    }

    /**
     * Reads the telephony ids once the user has accepted the privacy policy, and keeps a device
     * id for the account: the IMEI where the system gives it, else the install's own id (p1).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void initTelepone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                sOriginIMEI = tm.getImei(0);
                sOriginIMEI2 = tm.getImei(1);
            } catch (Exception e) {
                // no READ_PHONE_STATE, or the system keeps the IMEI to itself (Android 10 and later)
            }
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = TextUtils.isEmpty(sOriginIMEI) ? Account.getInstance().getP1() : sOriginIMEI;
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        sIMEI = id;
        mScreenType = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? ScreenType.PAD : ScreenType.PHONE;
    }

    /** The device id of the account; empty until initTelepone has run once on this install. */
    public static String getIMEI() {
        if (TextUtils.isEmpty(sIMEI)) {
            sIMEI = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, "");
        }
        return sIMEI;
    }

    static String getOriginIMEI() {
        return sOriginIMEI == null ? "" : sOriginIMEI;
    }

    /** The IMEI of the second SIM slot as the system gives it, or "". */
    public static String getOriginIMEI2() {
        return sOriginIMEI2 == null ? "" : sOriginIMEI2;
    }

    public static String getDeviceId() {
        String imei = getIMEI();
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        if (sAndroidId == null) {
            String id = Settings.Secure.getString(APP.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            sAndroidId = id == null ? "" : id;
        }
        return sAndroidId;
    }

    /** The advertising id the account knows, "" while none is known. */
    public static String getOaid() {
        return Account.getInstance().getOaid();
    }

    public static String getApkPackageName() {
        return APP.getPackageName();
    }

    public static String getRomId() {
        return Build.DISPLAY;
    }

    /** Whether the system is HarmonyOS, which tells itself apart through com.huawei.system.BuildEx. */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Appends p35, the android id, where the url lacks it.
     */
    public static String forceAppendP35(String url) {
        if (url == null || url.contains("p35=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "p35=" + urlEncode(getAndroidId());
    }

    private static DisplayMetrics metrics() {
        return APP.getResources().getDisplayMetrics();
    }

    public static int DisplayWidth() {
        return metrics().widthPixels;
    }

    public static int DisplayHeight() {
        return metrics().heightPixels;
    }

    public static int DisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int DisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** The whole screen's width, system bars included. */
    public static int getRealScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static float getScaledDensity() {
        return metrics().scaledDensity;
    }

    public static float getDensityDpiY() {
        return metrics().ydpi;
    }

    /** The screen's resolution as width x height in pixels (p5 of the cover urls). */
    public static String getLCDType() {
        DisplayMetrics dm = metrics();
        return Math.min(dm.widthPixels, dm.heightPixels) + "x" + Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** The class of the screen's diagonal. */
    public static ScreenInch getScreenInch() {
        DisplayMetrics dm = metrics();
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        double inch = Math.sqrt(w * w + h * h);
        if (inch < 4) {
            return ScreenInch.THREE;
        } else if (inch < 5) {
            return ScreenInch.FOUR;
        } else if (inch < 6) {
            return ScreenInch.FIVE;
        } else if (inch < 7) {
            return ScreenInch.SIX;
        } else if (inch < 9) {
            return ScreenInch.SEVEN;
        }
        return ScreenInch.TEN;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLowMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory || am.isLowRamDevice();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** -1 without a connection, 3 on Wi-Fi, 1 on a mobile network. */
    public static int getNetTypeImmediately(Context context) {
        NetworkInfo info = activeNetwork(context);
        int type;
        if (info == null || !info.isConnected()) {
            type = NET_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            type = NET_WIFI;
        } else {
            type = NET_MOBILE;
        }
        sLastNetType = type;
        return type;
    }

    public static int getNetType(Context context) {
        return getNetTypeImmediately(context);
    }

    /** The network type seen last, read now where none was seen yet. */
    public static int getLastNetType(Context context) {
        return sLastNetType == Integer.MIN_VALUE ? getNetTypeImmediately(context) : sLastNetType;
    }

    /** -1 without a connection, 1 on Wi-Fi, 2, 3 or 4 for the mobile generation. */
    public static int parserNetType() {
        NetworkInfo info = activeNetwork(APP.getAppContext());
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }

    /** The network's name as reports carry it: wifi, 2g, 3g, 4g, or none. */
    public static String getNetAndApnType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (parserNetType()) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 4:
                return "4g";
            default:
                return "3g";
        }
    }
}
