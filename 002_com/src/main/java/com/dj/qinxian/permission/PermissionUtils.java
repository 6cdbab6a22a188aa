/*
 * Static helpers that check Android runtime permissions, ask for them, and fall back to dialogs
 * that send the user to system settings pages. Asynchronous requests go through
 * requestPermissions: it drops permissions already granted, stores the caller's callback in
 * pendingCallbacks under a new id, and starts PermissionActivity. onRequestPermissionsResult later
 * looks that id up, removes it, and reports whether every result was a grant. The feature helpers
 * below add announce overlays, settings dialogs and usPe_popup event reports on top of that path;
 * on Android R and later, storage is judged by all-files access instead. The shared dialog
 * controller and the two announce-view fields are static state, and the announce views are changed
 * inside Runnables posted to the application handler.
 */
package com.dj.qinxian.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(23)
public class PermissionUtils {
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String REQUEST_INSTALL_PACKAGES_PERMISSION = "android.permission.REQUEST_INSTALL_PACKAGES";
    private static final String READ_MEDIA_IMAGES_PERMISSION = "android.permission.READ_MEDIA_IMAGES";
    public static final String READ_PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";
    private static final String WRITE_CALENDAR_PERMISSION = "android.permission.WRITE_CALENDAR";
    private static final String READ_CALENDAR_PERMISSION = "android.permission.READ_CALENDAR";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    public static final String READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String TAG = "PermissionUtils";
    /**
     * Next callback id for requestPermissions. It starts at zero, and each pending request takes
     * the current value and then increments it. It is only read and written inside the
     * synchronized requestPermissions.
     */
    private static int requestCodeCounter;

    /**
     * Single dialog shared by showDialog, showDefaultDialog and showPermissionTipDialog. Each of
     * them installs a dismiss listener that sets this field back to null, so the call after a
     * dismissal builds a new controller; isDialogShowing reads it to tell whether that dialog is
     * up.
     */
    private static AlertDialogController dialogController;

    /**
     * 用于权限申请提示窗口的记录，两天才提醒用户一次
     */
    public static final String DISAGREE_PERMISSION_TIME_KEY = "disagree_permission_time";
    /**
     * Like the key above, these are SPHelper keys for millisecond timestamps, which
     * saveRequestTime writes and shouldRequestAgain reads.
     */
    public static final String DISAGREE_PHONE_STATE_TIME_KEY = "disagree_phone_state_time";
    public static final String CUSTOM_PERMISSION_DAY_TIME_KEY = "custom_permission_day_time";//自定义权限的时间关键字

    /**
     * 日历权限
     */
    public static final String[] CALENDAR_PERMISSIONS = new String[]{
            READ_CALENDAR_PERMISSION,
            WRITE_CALENDAR_PERMISSION
    };

    /**
     * 无权限
     */
    public static final String[] EMPTY_PERMISSIONS = new String[]{};

    /**
     * 手机识别权限
     */
    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{
            READ_PHONE_STATE_PERMISSION
    };

    /**
     * 空权限数组
     */
    private static final String[] NO_PERMISSIONS = new String[]{};

    /**
     * Private, so the class is used only through its static members.
     */
    private PermissionUtils() {
    }

    /**
     * Returns true only when every entry equals PERMISSION_GRANTED. A null array gives false, but
     * an empty array gives true because the loop never finds a failure. Example: {GRANTED,
     * GRANTED} → true, {GRANTED, DENIED} → false. onRequestPermissionsResult uses it to turn
     * PermissionActivity's results into one boolean.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null) return false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true, so callers that branch on it always take the checking path.
     */
    public static boolean isPermissionCheckEnabled() {
        return true;
    }

    /**
     * 显示去设置相机权限的dialog
     */
    public static void showCameraPermissionSettingDialog() {
        final String title = APP.getString(R.string.permission_setting);
        final String msg = APP.getString(R.string.zz_tip_msg_permission_request_camera);

        // In the dialog result, action 1 returns without doing anything. Action 11 is treated as
        // confirm and opens this app's details page in system settings; any other action is
        // ignored. ensureCameraPermission shows this dialog after a camera denial.
        PermissionUtils.showDialog(title, msg, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
            @Override
            public void onEvent(int action, Object object) {
                if (action == 1) {
                    return;
                }
                final boolean confirm = (action == 11);
                if (confirm) {
                    PermissionUtils.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                }
            }
        });
    }

    /**
     * Asks the system for nothing. It only shows the go-to-settings tip dialog if write storage is
     * still denied. Below API 23, or when the permission is granted, the filtered array is empty
     * and showPermissionTipDialog returns without showing anything.
     */
    public static void requestStoragePermission() {
        String[] permissions = {WRITE_EXTERNAL_STORAGE_PERMISSION};

        String deniedPermission[] = filterDeniedPermissions(permissions);
        showPermissionTipDialog(deniedPermission, null);
    }

    /**
     * Maps the camera permission to the event position "6" and every other value, including null,
     * to an empty string. Callers use the result as the "pos" value of an event when they were
     * given no pos.
     */
    private static String getPermissionKey(String permission) {
        String key = "";
        if (CAMERA_PERMISSION.equals(permission)) {
            key = "6";
        }
        return key;
    }

    /**
     * 两天再次请求一次提醒用户开启权限
     */
    public static boolean shouldRequestAgain(String key) {
        // Returns false only when a timestamp is stored and less than 172800000 ms (48 hours) has
        // passed since then. A missing key reads as 0 and gives true. Example: saved at T and
        // checked at T plus one day → false; checked at T plus three days → true. A stored time
        // later than now makes the difference negative, so it also gives false.
        long lastRequestTime = SPHelper.getInstance().getLong(key, 0);
        //超过两天返回true提醒用户开启权限
        if (lastRequestTime > 0 && (System.currentTimeMillis() - lastRequestTime) < 172800000L) {
            return false;
        }
        return true;
    }

    /**
     * The context must be non-null, since startActivity is called on it. On API 9 and above the
     * intent opens the app details page through ACTION_APPLICATION_DETAILS_SETTINGS with a
     * package: uri. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // above 2.3
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Below API 9 the settings InstalledAppDetails class is targeted directly. The package
            // name goes in an extra whose key is "pkg" on API 8 and
            // "com.android.settings.ApplicationPkgName" on lower levels.
            final String appPkgName = (apiLevel == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    private static void showRationaleIfNeeded(Activity activity, String[] permissions, int rationaleCode) {
        if (rationaleCode == 0) return;
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return;
            }
        }
    }

    /**
     * Announce overlay placed into a caller-given container by showAnnounceInParent and removed by
     * dismissAnnounce. Each new show detaches the previous one before replacing it.
     */
    public static View announceView;

    /**
     * 请求权限前先弹出一个告知界面
     */
    public static void showPermissionAnnounce(final Activity activity, final String message) {
        // The work is posted to the application handler, so the view is inflated and attached on
        // that handler's thread and in order with posted dismissals. Any earlier content overlay
        // is detached first. The new one is as wide as the screen minus 40dp, sits 75dp from the
        // top, is centred horizontally, and is laid over the activity's content. Example: if 40dp
        // is 120 px on a 1080 px wide screen, the overlay is 960 px wide. If the activity is null
        // or finishing, nothing is attached, but the field still holds the new view.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                View oldView = contentAnnounceView;
                if (oldView != null) {
                    removeFromParent(oldView);
                }
                contentAnnounceView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView txt = (TextView) contentAnnounceView.findViewById(R.id.permission_text);
                txt.setText(message);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), //文字宽度减去两边的40dp
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = Util.dipToPixel2(75);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                // The detach listener clears contentAnnounceView only while it still points at
                // this view. Detaching an older overlay therefore cannot clear the field after a
                // newer one has replaced it.
                contentAnnounceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        if (contentAnnounceView == v) {
                            contentAnnounceView = null;
                        }
                    }

                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }
                });

                if (activity != null && !activity.isFinishing()) {
                    activity.addContentView(contentAnnounceView, lp);//把提示布局加到内容界面上
                }
            }
        });
    }

    /**
     * 在指定的容器中弹出权限告知界面
     */
    public static void showAnnounceInParent(final ViewGroup parent, final String message) {
        // Uses the same layout, width and 75dp top margin as the content overlay, but adds it to
        // the given parent and tracks it in announceView. The parent must be non-null when the
        // runnable runs.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                View oldView = announceView;
                if (oldView != null) {
                    BookSHUtil.removeFromParent(oldView);
                }
                announceView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView txt = (TextView) announceView.findViewById(R.id.permission_text);
                txt.setText(message);
                // A RelativeLayout needs RelativeLayout params with a CENTER_HORIZONTAL rule. Any
                // other parent gets FrameLayout params with horizontal gravity, which
                // FrameLayout-based parents honour.
                if (parent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            DeviceInfor.DisplayWidth() - Util.dipToPixel2(40),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = Util.dipToPixel2(75);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    parent.addView(announceView, lp);
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            DeviceInfor.DisplayWidth() - Util.dipToPixel2(40),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = Util.dipToPixel2(75);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    parent.addView(announceView, lp);
                }
            }
        });
    }

    /**
     * 关闭权限申请提醒界面
     */
    public static void dismissAnnounce() {
        // The field is checked before posting, so an empty post is skipped. It is checked again
        // inside the runnable because work posted earlier may have changed it by then. The field
        // is cleared either way.
        if (announceView == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (announceView != null) {
                    removeView(announceView);
                }
                announceView = null;
            }
        });
    }

    /**
     * 内容页中的权限提示view
     */
    private static View contentAnnounceView;

    /**
     * 关闭权限申请提醒界面
     */
    public static void dismissContentAnnounce() {
        // Same double check as dismissAnnounce, applied to the overlay added over activity
        // content. The permission result callbacks below call it to remove the overlay once a
        // result arrives.
        if (contentAnnounceView == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (contentAnnounceView != null) {
                    removeView(contentAnnounceView);
                }
                contentAnnounceView = null;
            }
        });
    }

    /**
     * Package-level entry point to removeFromParent.
     */
    static void removeView(View view) {
        removeFromParent(view);
    }

    /**
     * Does nothing for a null view or a view without a parent. The cast assumes the parent is a
     * ViewGroup, which holds for views attached through addView or addContentView.
     */
    private static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(view);
    }

    /**
     * Returns true as soon as any permission has a rationale to show according to the activity. An
     * empty list returns false. checkStoragePermission uses it to decide between asking the system
     * again and showing the settings tip.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断权限数组是否全为空
     */
    public static boolean isAllBlank(String[] permissions) {
        // Null, empty, or only null and empty strings all count as blank; a single non-empty entry
        // makes the result false. Example: {null, ""} → true, {"", CAMERA_PERMISSION} → false.
        if (permissions == null || permissions.length == 0) return true;
        for (String permission : permissions) {
            if (permission != null && !"".equals(permission)) return false;
        }
        return true;
    }

    /**
     * True when nothing is left after filtering. That includes devices below API 23 and blank
     * input, because filterDeniedPermissions returns the empty array for both.
     */
    public static boolean allPermissionsGranted(String[] permissions) {
        final String[] deniedPermissions = filterDeniedPermissions(permissions);
        return deniedPermissions == null || deniedPermissions.length == 0;
    }

    /**
     * True only while a shared dialog exists and AlertDialogController reports it as showing.
     */
    public static boolean isDialogShowing() {
        return dialogController != null && dialogController.isShowing();
    }

    /**
     * Same as checkStoragePermission with autoDialog true, so on Android R and later the
     * all-files-access branch decides the result.
     */
    public static boolean checkStoragePermissionWithDialog(Activity activity) {
        return checkStoragePermission(activity, true);
    }

    /**
     * 检验SDcard权限是否允许
     *
     * @param autoDialog 是否是点击直接弹出
     */
    public static boolean checkStoragePermission(Activity activity, boolean autoDialog) {
        // With autoDialog on Android R and later, only all-files access counts. If it is granted
        // the method returns true; otherwise it shows a settings dialog, where confirm (action 11)
        // opens the all-files page, and returns false. In every other case the write-storage
        // permission decides.
        if (autoDialog && Util.isAboveAndroidR()) {
            if (isAllFilesAccessGranted()) {
                return true;
            } else {
                showDialog(APP.getString(R.string.permission_setting), APP.getString(R.string.zz_tip_msg_permission_sdcard1), R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int action, Object object) {
                        if (action == 1) {
                            return;
                        }
                        final boolean confirm = (action == 11);
                        if (confirm) {
                            openAllFilesAccessSettings(APP.getAppContext());
                        }
                    }
                });
                return false;
            }
        }
        String[] permissions = {WRITE_EXTERNAL_STORAGE_PERMISSION};
        String deniedPermission[] = filterDeniedPermissions(permissions);

        // A denial returns false at once and never waits for a result. If no rationale is due, the
        // settings tip dialog is shown. If a rationale is due, the system is asked again.
        if (deniedPermission != null && deniedPermission.length > 0) {
            if (!shouldShowRationale(activity, permissions)) {
                deniedPermission = filterDeniedPermissions(permissions);
                showPermissionTipDialog(deniedPermission, null);
            } else {
                // The request goes straight through the Activity with request code 0. Its result
                // is delivered to that activity's onRequestPermissionsResult, not through
                // pendingCallbacks.
                activity.requestPermissions(permissions, 0);
            }
            return false;
        }
        return true;
    }

    /**
     * 过滤出没有权限的项
     */
    public static String[] filterDeniedPermissions(String[] permissions) {
        // Below API 23, or for blank input, returns the shared empty NO_PERMISSIONS array.
        // Otherwise it keeps the input order and returns the entries that isPermissionGranted
        // rejects. Null or empty entries in a non-blank array are left out, since
        // isPermissionGranted treats them as granted. Example: {CAMERA_PERMISSION, ""} with camera
        // denied → {CAMERA_PERMISSION}.
        if (!isMarshmallowOrAbove() || isAllBlank(permissions)) {
            return NO_PERMISSIONS;
        }
        List<String> deniedPermissionList = new ArrayList();
        for (String permission : permissions) {
            final boolean granted = isPermissionGranted(permission);
            if (granted == false) {
                deniedPermissionList.add(permission);
            }
        }
        String[] deniedPermissions = new String[deniedPermissionList.size()];
        return deniedPermissionList.toArray(deniedPermissions);
    }

    /**
     * 检测权限，是否有开启
     */
    public static boolean isPermissionGranted(String permission) {
        // Devices below API 23 and null or empty names count as granted. Otherwise the check goes
        // through the application context, so it reflects the app-wide grant state and needs no
        // activity.
        if (!PermissionUtils.isMarshmallowOrAbove()) {
            return true;
        }

        if (!TextUtils.isEmpty(permission)) {
            if (APP.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为Android 6.0及以上
     */
    public static boolean isMarshmallowOrAbove() {
        // API 23 is Android 6.0, the first level that grants dangerous permissions at runtime.
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 23) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 分析出没有权限的项
     */
    public static String[] findDeniedPermissions(Activity activity, String[] permissions) {
        // Unlike filterDeniedPermissions, this keeps a permission only when it is both denied and
        // flagged by the activity for a rationale. Denied permissions with no rationale due, such
        // as ones never requested, are left out. It returns the empty array below API 23, for
        // blank input, or when the activity is null.
        if (!PermissionUtils.isMarshmallowOrAbove() || PermissionUtils.isAllBlank(permissions) || activity == null) {
            return NO_PERMISSIONS;
        }

        List<String> deniedPermissionList = new ArrayList();
        for (String permission : permissions) {
            LOG.I("findDeniedPermissions", "findDeniedPermissions permission:" + activity.checkSelfPermission(permission) + " shouldShowRequestPermissionRationale:" + activity.shouldShowRequestPermissionRationale(permission));
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                deniedPermissionList.add(permission);
            }
        }

        String[] deniedPermissions = new String[deniedPermissionList.size()];
        return deniedPermissionList.toArray(deniedPermissions);
    }

    /**
     * 直接向系统申请权限
     */
    public static boolean requestActivityPermissions(Activity activity, String[] permissions, int requestCode, int connectResourceId) {
        // Returns false and asks nothing when the activity is null or the permissions are blank.
        // Otherwise it requests through the activity with the caller's request code and returns
        // true. The result goes to that activity's onRequestPermissionsResult, not to
        // pendingCallbacks.
        if (activity == null) {
            return false;
        }
        boolean canHandle = !isAllBlank(permissions);
        if (canHandle) {
            showRationaleIfNeeded(activity, permissions, connectResourceId);
            activity.requestPermissions(permissions, requestCode);
        }

        return canHandle;
    }

    /**
     * Receives one boolean: true when every permission sent for the request came back granted, or
     * when nothing had to be asked.
     */
    public interface PermissionCallback {
        void onResult(boolean allGranted);
    }

    /**
     * Callbacks waiting for PermissionActivity, keyed by the ids from requestCodeCounter. Every
     * access happens inside a synchronized static method, so they all share the class lock.
     */
    private static final SparseArray<PermissionCallback> pendingCallbacks
            = new SparseArray<PermissionCallback>();

    /**
     * 申请权限，结果通过回调返回
     */
    public static synchronized void requestPermissions(String[] permissions, int requestCode, PermissionCallback callback) {
        // If no callback is given, a default one is built. On failure it shows the settings tip
        // dialog for whatever is still denied at that moment.
        if (callback == null) {
            final String[] requested = permissions;
            callback = new PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    if (!allGranted) {
                        showPermissionDialog(filterDeniedPermissions(requested));
                    }
                }
            };
        }
        // Below API 23, for blank input, or when everything is already granted, the callback runs
        // at once with true on the caller's thread while the class lock is held. Otherwise only
        // the denied permissions go to PermissionActivity, together with a new callback id and the
        // caller's request code. The result comes back through onRequestPermissionsResult with
        // that id.
        if (isMarshmallowOrAbove() && !isAllBlank(permissions)) {
            String[] deniedPermissions = filterDeniedPermissions(permissions);
            if (isAllBlank(deniedPermissions)) {
                notifyResult(callback, true);
                return;
            }
            // Example: the first pending request is stored under id 0 and leaves the counter at 1,
            // so the next pending request gets id 1.
            int callbackId = requestCodeCounter;
            requestCodeCounter = callbackId + 1;
            pendingCallbacks.put(callbackId, callback);
            PermissionActivity.startPermissionRequest(callbackId, requestCode, deniedPermissions);
            return;
        }
        notifyResult(callback, true);
    }

    /**
     * Drops a pending callback without calling it. A later result for that id finds nothing, and
     * notifyResult then does nothing.
     */
    public static synchronized void removeCallback(int callbackId) {
        pendingCallbacks.remove(callbackId);
    }

    /**
     * 分发权限申请结果
     */
    public static synchronized void onRequestPermissionsResult(int callbackId, int[] grantResults) {
        // The result is computed with allGranted, so null results count as a failure. The callback
        // is fetched and then removed, so each id is answered at most once. An unknown or already
        // handled id yields a null callback, which notifyResult skips.
        boolean granted = allGranted(grantResults);
        PermissionCallback callback = pendingCallbacks.get(callbackId);
        pendingCallbacks.remove(callbackId);
        notifyResult(callback, granted);
    }

    /**
     * Null callbacks are ignored, which covers ids that were removed or never stored.
     */
    private static void notifyResult(PermissionCallback callback, boolean allGranted) {
        if (callback != null) {
            callback.onResult(allGranted);
        }
    }

    /**
     * 跳转到系统设置界面，重新设置APP权限
     */
    public static void showPermissionDialog(String[] permissions) {
        // Passes no Runnable, so showPermissionTipDialog builds its dialog instead of running a
        // callback.
        showPermissionTipDialog(permissions, null);
    }

    /**
     * Does nothing while there is no current activity. An existing shared controller is reused and
     * its listeners are replaced before it is shown again. The dismiss listener clears the field
     * so the next call creates a new controller. buttonsResId is the resource id of the
     * button-label array.
     */
    public static void showDialog(String title, String msg, int buttonsResId, IDefaultFooterListener listener) {
        if (APP.getCurrActivity() == null)
            return;
        if (dialogController == null) {
            dialogController = new AlertDialogController();
        }
        dialogController.setListenerResult(listener);
        dialogController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                dialogController = null;// 为display方法创建新的dialog
            }
        });
        dialogController.showDialog(APP.getCurrActivity(), msg, title, buttonsResId);
    }

    /**
     * Same controller handling as showDialog, but it always uses the settings-permission button
     * array and passes true as the last argument. Title and message are passed to
     * AlertDialogController.showDefaultDialog in the order title, msg, while showDialog passes
     * msg, title.
     */
    public static void showDefaultDialog(String title, String msg, IDefaultFooterListener listener) {
        if (APP.getCurrActivity() == null)
            return;
        if (dialogController == null) {
            dialogController = new AlertDialogController();
        }
        dialogController.setListenerResult(listener);
        dialogController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                dialogController = null;// 为display方法创建新的dialog
            }
        });
        dialogController.showDefaultDialog(APP.getCurrActivity(), title, msg, R.array.alert_btn_setting_permission, true);
    }


    /**
     * A non-null onGranted is run at once and no dialog appears. The dialog is also skipped for
     * null or empty permissions, when there is no current activity, or when the shared dialog is
     * already showing, so two calls in a row give one dialog.
     */
    public static void showPermissionTipDialog(String[] permissions, final Runnable onGranted) {
        //传入回调时直接执行回调
        if (null != onGranted) {
            onGranted.run();
            return;
        }
        //没有请求的权限项,可以直接返回
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (dialogController == null) {
            dialogController = new AlertDialogController();
        }
        if (dialogController.isShowing()) {
            return;
        }
        // Action 11 is treated as confirm. Here it opens this app's details page in settings and
        // reports a usPe_popup_click event with tg 1 and pos 1. Other actions do nothing in this
        // listener.
        dialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int action, Object obj) {
                final boolean confirm = action == 11 ? true : false;
                if (confirm) {
                    if (onGranted != null) {
                        onGranted.run();
                    } else {
                        PermissionUtils.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tg", 1 + "");
                        map.put("pos", "1");
                        BEvent.event("usPe_popup_click", map);
                    }
                }
            }
        });
        dialogController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object obj) {
                dialogController = null;// 为display方法创建新的dialog
            }
        });
        // The body is built in code: an intro line, then a title and note pair for each read or
        // write storage permission in the list, and another pair for phone state. Other
        // permissions add no lines. A list holding both read and write storage therefore shows the
        // storage pair twice.
        String title = APP.getString(R.string.zz_dialog_permission_title);

        LinearLayout layout = new LinearLayout(APP.getAppContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Util.applyAlertDialogCenterMargin(layout);
        LinearLayout.LayoutParams lpFw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView noteText = new TextView(APP.getAppContext());
        noteText.setText(APP.getString(R.string.zz_tip_msg_permission_text));
        noteText.setTextColor(0xa6222222);
        noteText.setTextSize(16);
        layout.addView(noteText, lpFw);

        for (String permission : permissions) {
            if (READ_EXTERNAL_STORAGE_PERMISSION.equals(permission) || WRITE_EXTERNAL_STORAGE_PERMISSION.equals(permission)) {
                TextView titleText1 = new TextView(APP.getAppContext());
                titleText1.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard));
                titleText1.setTextColor(0xff101010);
                titleText1.setTextSize(16);
                layout.addView(titleText1, lpFw);

                TextView noteText1 = new TextView(APP.getAppContext());
                noteText1.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard1));
                noteText1.setTextColor(0xa6222222);
                noteText1.setTextSize(16);
                layout.addView(noteText1, lpFw);
            } else if (READ_PHONE_STATE_PERMISSION.equals(permission)) {
                TextView titleText2 = new TextView(APP.getAppContext());
                titleText2.setText(APP.getString(R.string.zz_tip_msg_permission_phone));
                titleText2.setTextColor(0xff101010);
                titleText2.setTextSize(16);
                layout.addView(titleText2, lpFw);

                TextView noteText2 = new TextView(APP.getAppContext());
                noteText2.setText(APP.getString(R.string.zz_tip_msg_permission_phone1));
                noteText2.setTextColor(0xa6222222);
                noteText2.setTextSize(16);
                layout.addView(noteText2, lpFw);
            }
        }
        // The accept label depends on whether onGranted is set, and the close label is the cancel
        // text. After the dialog is shown, a usPe_popup event with pos 1 is reported.
        String acceptButtonString = onGranted != null ? APP.getString(R.string.dialog_i_know) : APP.getString(R.string.dialog_forward_start);
        String closeButtonString = APP.getString(R.string.cancel);
        dialogController.showDialog(APP.getCurrActivity(), layout, title, closeButtonString, acceptButtonString, false, false);

        HashMap<String, String> map = new HashMap<>();
        map.put("pos", "1");
        BEvent.event("usPe_popup", map);
    }

    /**
     * Opens the system page where this package can be allowed to modify system settings. Any
     * exception from startActivity, such as no activity handling the action, is logged and
     * swallowed.
     */
    public static void openWriteSettingsSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Opens the system page that controls drawing over other apps for this package. Failures are
     * logged and swallowed the same way.
     */
    public static void openOverlaySettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Below Android R (API 30) it returns false, because Environment.isExternalStorageManager is
     * unavailable there. The callers in this class consult it only after Util.isAboveAndroidR().
     */
    public static boolean isAllFilesAccessGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return false;
    }

    /**
     * Does nothing below Android R. The package uri comes from the app context, while the given
     * context starts the activity; FLAG_ACTIVITY_NEW_TASK lets the application context that
     * callers pass do this.
     */
    public static void openAllFilesAccessSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + APP.getAppContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Below API 23 the result is always true. Otherwise a null context gives false; any other
     * context gives the result of Settings.System.canWrite.
     */
    public static boolean canWriteSettings(Context context) {
        if (!isMarshmallowOrAbove()) {
            return true;
        }
        return context != null && Settings.System.canWrite(context);
    }

    /**
     * The current activity is used as the context. On API 23 and above the method therefore
     * returns false whenever no activity is current, even if the grant exists.
     */
    public static boolean canDrawOverlays() {
        if (!isMarshmallowOrAbove()) {
            return true;
        }
        return APP.getCurrActivity() != null && Settings.canDrawOverlays(APP.getCurrActivity());
    }

    /**
     * The context is only null-checked; the check and the dialog rely on the current activity. If
     * overlays are already allowed the method returns true. Otherwise it reports usPe_popup with
     * pos 9, shows the default dialog and returns false. Without a current activity no dialog
     * appears, so neither callback runs.
     */
    public static boolean requestOverlayPermission(Context context, final Runnable onGranted, final Runnable onDenied) {
        if (context == null) {
            return false;
        }

        if (!PermissionUtils.canDrawOverlays()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("pos", "9");
            BEvent.event("usPe_popup", map);
            IDefaultFooterListener listener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int action, Object object) {
                    // Action 1 runs onDenied. Action 11 opens overlay settings, reports tg 1 and
                    // runs onGranted as soon as the settings page is launched, not after the grant
                    // is confirmed. Any other action reports tg 0 and runs onDenied.
                    if (action == 1) {
                        if (onDenied != null) {
                            onDenied.run();
                        }
                        return;
                    }
                    final boolean confirm = (action == 11);
                    if (confirm) {
                        PermissionUtils.openOverlaySettings();
                        HashMap<String, String> clkMap = new HashMap<>();
                        clkMap.put("tg", 1 + "");
                        clkMap.put("pos", "9");
                        BEvent.event("usPe_popup_click", clkMap);
                        if (onGranted != null) {
                            onGranted.run();
                        }
                    } else {
                        HashMap<String, String> clkMap = new HashMap<>();
                        clkMap.put("tg", 0 + "");
                        clkMap.put("pos", "9");
                        BEvent.event("usPe_popup_click", clkMap);
                        if (onDenied != null) {
                            onDenied.run();
                        }
                    }
                }
            };
            String title = APP.getString(R.string.title_ask_permission_overlay);
            String content = APP.getString(R.string.zz_tip_msg_permission_request_overlay);
            PermissionUtils.showDefaultDialog(title, content, listener);
            return false;
        }
        return true;
    }

    /**
     * 记录一次权限申请的时间戳，用于过两天再次提醒用户开启权限
     *
     * @param key
     */
    public static void saveRequestTime(String key) {
        // Stores wall-clock milliseconds, which shouldRequestAgain later subtracts from the
        // current time.
        SPHelper.getInstance().setLong(key, System.currentTimeMillis());
    }

    /**
     * 只请求权限，不弹任何界面
     *
     * @param permission 请求的权限
     * @param onGranted  授权成功
     * @param onDenied   授权失败
     */
    public static boolean requestPermissionOrNotify(final String pos, final String permission,
                                                    final String title, final Runnable onGranted, final Runnable onDenied) {
        // If the permission is already granted, onGranted runs synchronously and true is returned.
        // Otherwise false is returned at once and the outcome arrives later through
        // requestPermissions. Success runs onGranted. Failure runs onDenied and reports usPe_popup
        // with the given pos, or with getPermissionKey's value when pos is empty.
        boolean granted = isPermissionGranted(permission);
        if (!granted) {
            requestPermissions(new String[]{permission}, 0, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    if (allGranted) {
                        if (onGranted != null) {
                            onGranted.run();
                        }
                    } else {
                        if (onDenied != null) {
                            onDenied.run();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        final String myPos = TextUtils.isEmpty(pos) ? getPermissionKey(permission) : pos;
                        map.put("pos", myPos);
                        BEvent.event("usPe_popup", map);
                    }
                }
            });
            return false;
        } else {
            if (onGranted != null) {
                onGranted.run();
            }
        }
        return true;
    }

    /**
     * 请求权限，授权失败后弹出去设置界面的Dialog
     *
     * @param permission      请求的权限
     * @param onGranted       授权成功
     * @param onDenied        授权失败
     * @param onSettingGo     跳转到Settings界面
     * @param onSettingGiveUp 不跳转到Settings界面
     */
    public static boolean requestPermissionWithFallback(String pos, final String permission,
                                                        final String title, final Runnable onGranted, final Runnable onDenied, final Runnable onSettingGo, final Runnable onSettingGiveUp) {
        // Same flow as requestPermissionOrNotify, but a denial first shows a settings dialog whose
        // message is title. In it, action 1 does nothing, action 11 runs onSettingGo, and any
        // other action runs onSettingGiveUp. onDenied and the usPe_popup event run right after the
        // dialog is shown, without waiting for the user's choice.
        boolean granted = isPermissionGranted(permission);
        if (!granted) {
            requestPermissions(new String[]{permission}, 0, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    if (allGranted) {
                        if (onGranted != null) {
                            onGranted.run();
                        }
                    } else {
                        PermissionUtils.showDialog(APP.getString(R.string.permission_setting), title, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int action, Object object) {
                                if (action == 1) {
                                    return;
                                }
                                final boolean confirm = (action == 11);
                                if (confirm) {
                                    if (onSettingGo != null) {
                                        onSettingGo.run();
                                    }
                                } else {
                                    if (onSettingGiveUp != null) {
                                        onSettingGiveUp.run();
                                    }
                                }
                            }
                        });
                        if (onDenied != null) {
                            onDenied.run();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        final String myPos = TextUtils.isEmpty(pos) ? getPermissionKey(permission) : pos;
                        map.put("pos", myPos);
                        BEvent.event("usPe_popup", map);
                    }
                }
            });
            return false;
        } else {
            if (onGranted != null) {
                onGranted.run();
            }
        }
        return true;
    }

    /**
     * 只请求权限，如果失败跳转到设置界面
     *
     * @param permissions     请求的权限
     * @param onGranted       授权成功
     * @param onDenied        授权失败
     * @param onSettingGo     跳转到设置界面
     * @param onSettingGiveUp 放弃了跳设置
     */
    public static boolean requestPermissionsForFeature(String[] permissions, final String notice,
                                                       final Runnable onGranted, final Runnable onDenied, final Runnable onSettingGo, final Runnable onSettingGiveUp) {
        // If every permission is already granted, onGranted runs and true is returned; otherwise
        // false is returned and the rest happens asynchronously. The notice chooses the announce
        // overlay: calendar, help-feedback storage, local import and feedback-camera keywords map
        // to fixed descriptions, while the image-save keyword shows the notice itself. Image-save
        // and local-import overlays appear only below Android R. A null notice shows no overlay.
        boolean granted = allPermissionsGranted(permissions);
        if (!granted) {
            if (notice != null) {
                if (notice.contains("日历")) {
                    String content = "用于每日签到的提醒，开启后每日将在固定时间提示领取相应奖励";
                    PermissionUtils.showPermissionAnnounce(APP.getCurrActivity(), content);
                } else if (notice.contains("帮助反馈存储")) {
                    String content = "用于导入书籍、上传头像与背景、反馈问题及保存分享图片";
                    PermissionUtils.showPermissionAnnounce(APP.getCurrActivity(), content);
                } else if (notice.contains("图片保存") && !Util.isAboveAndroidR()) {
                    String content = notice;
                    PermissionUtils.showPermissionAnnounce(APP.getCurrActivity(), content);
                } else if (notice.contains("本机导入") && !Util.isAboveAndroidR()) {
                    String content = "用于导入书籍、上传头像与背景、反馈问题及保存分享图片";
                    PermissionUtils.showPermissionAnnounce(APP.getCurrActivity(), content);
                } else if (notice.contains("反馈相机拍摄图片")) {
                    String content = "用于拍摄、更换用户头像及反馈、上传问题图片";
                    PermissionUtils.showPermissionAnnounce(APP.getCurrActivity(), content);
                }
            }
            // On Android R and later, image-save and local-import notices do not use runtime
            // permissions. With all-files access, onGranted runs. Without it, a settings dialog is
            // shown: confirm opens the all-files page, and actions other than 1 and 11 run
            // onSettingGiveUp.
            if (Util.isAboveAndroidR() && notice != null && (notice.contains("图片保存") || notice.contains("本机导入"))) {
                if (isAllFilesAccessGranted()) {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    showDialog(APP.getString(R.string.permission_setting), notice, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int action, Object object) {
                            if (action == 1) {
                                return;
                            }
                            final boolean confirm = (action == 11);
                            if (confirm) {
                                openAllFilesAccessSettings(APP.getAppContext());
                            } else {
                                if (onSettingGiveUp != null) {
                                    onSettingGiveUp.run();
                                }
                            }
                        }
                    });
                }
            } else {
                // All other cases go through requestPermissions, and its callback first removes
                // the content overlay. On denial, notices that contain the help-feedback-storage
                // or save-image-storage keyword end there, without running onDenied. Other notices
                // show the settings dialog (action 11 runs onSettingGo; actions other than 1 run
                // onSettingGiveUp) and then run onDenied.
                requestPermissions(permissions, 0, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        dismissContentAnnounce();//弹出权限框后关掉遮罩
                        if (allGranted) {
                            if (onGranted != null) {
                                onGranted.run();
                            }
                        } else {
                            if (notice != null && (notice.contains("帮助反馈存储") || notice.contains("保存图片储存"))) {
                                return;
                            }
                            PermissionUtils.showDialog(APP.getString(R.string.permission_setting), notice, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int action, Object object) {
                                    if (action == 1) {
                                        return;
                                    }
                                    final boolean confirm = (action == 11);
                                    if (confirm) {
                                        if (onSettingGo != null) {
                                            onSettingGo.run();
                                        }
                                    } else {
                                        if (onSettingGiveUp != null) {
                                            onSettingGiveUp.run();
                                        }
                                    }
                                }
                            });
                            if (onDenied != null) {
                                onDenied.run();
                            }
                        }
                    }
                });
            }
            return false;
        } else {
            if (onGranted != null) {
                onGranted.run();
            }
        }
        return true;
    }

    /**
     * 申请权限并显示提示用户到设置界面提权的Dialog，同时进行权限申请结果的埋点上报
     *
     * @param permission 要申请的权限
     * @param title      提权Dialog的提示语
     * @param onGranted  授权成功
     */
    public static boolean requestPermission(String permission, final String title, final Runnable onGranted) {
        // An empty pos makes every event from this request fall back to
        // getPermissionKey(permission).
        return requestPermissionWithDialog("", permission, title, onGranted);
    }

    /**
     * 申请相机权限
     */
    public static boolean requestCameraPermission(String pos, final Runnable onGranted) {
        // Uses the camera request tip as the message of the settings dialog shown after a denial.
        return requestPermissionWithDialog(pos, PermissionUtils.CAMERA_PERMISSION,
                APP.getString(R.string.zz_tip_msg_permission_request_camera), onGranted);
    }

    /**
     * 申请相机权限
     */
    public static boolean requestCamera(Runnable onGranted) {
        // With an empty pos, the events report getPermissionKey's value for the camera permission.
        return requestCameraPermission("", onGranted);
    }

    /**
     * 申请权限并显示提示用户到设置界面提权的Dialog，同时进行权限申请结果的埋点上报
     *
     * @param pos        权限申请页面的标识
     * @param permission 要申请的权限
     * @param title      提权Dialog的提示语
     * @param onGranted  授权成功
     */
    public static boolean requestPermissionWithDialog(String pos, final String permission,
                                                      final String title, final Runnable onGranted) {
        // Calls requestPermissionWithFallback with no onDenied. The settings-go action opens this
        // app's details page and reports usPe_popup_click with tg 1; the give-up action reports tg
        // 0. Both use pos, or getPermissionKey(permission) when pos is empty. Example:
        // requestCamera passes "", so both report the camera key.
        return requestPermissionWithFallback(pos, permission, title, onGranted, null,
                new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtils.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tg", 1 + "");
                        final String myPos = TextUtils.isEmpty(pos) ? getPermissionKey(permission) : pos;
                        map.put("pos", myPos);
                        BEvent.event("usPe_popup_click", map);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tg", 0 + "");
                        final String myPos = TextUtils.isEmpty(pos) ? getPermissionKey(permission) : pos;
                        map.put("pos", myPos);
                        BEvent.event("usPe_popup_click", map);
                    }
                });
    }

    /**
     * 用于导入书籍、上传头像与背景、反馈问题及保存分享图片 显示提权Dialog前判断权限是否已经授予，没有授予才显示提权Dialog
     */
    public static void ensureStoragePermission(final Activity activity, final Runnable onGranted) {
        // On Android R and later only all-files access counts: if it is granted, onGranted runs;
        // otherwise a settings dialog is shown whose confirm opens the all-files page. That dialog
        // never runs onGranted, so the caller must retry after the user returns.
        if (Util.isAboveAndroidR()) {
            if (isAllFilesAccessGranted()) {
                if (onGranted != null) {
                    onGranted.run();
                }
            } else {
                String title = "用于导入书籍、上传头像与背景、反馈问题及保存分享图片";
                showDialog(APP.getString(R.string.permission_setting), title, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int action, Object object) {
                        if (action == 1) {
                            return;
                        }
                        final boolean confirm = (action == 11);
                        if (confirm) {
                            openAllFilesAccessSettings(APP.getAppContext());
                        }
                    }
                });
            }
        } else {
            // Below Android R, a denied write-storage permission shows the announce overlay over
            // the activity, requests the permission, and removes the overlay when the result
            // arrives. Success runs onGranted. Failure shows the settings tip dialog through
            // requestStoragePermission. If the permission is already granted, or the device is
            // below API 23, onGranted runs at once.
            String[] permissions = {WRITE_EXTERNAL_STORAGE_PERMISSION};
            String deniedPermission[] = filterDeniedPermissions(permissions);
            if (deniedPermission != null && deniedPermission.length > 0) {
                String content = "用于导入书籍、上传头像与背景、反馈问题及保存分享图片";
                PermissionUtils.showPermissionAnnounce(activity, content);
                requestPermissions(permissions, 0, new PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        dismissContentAnnounce();//弹出权限框后关掉遮罩
                        if (allGranted) {
                            if (onGranted != null) {
                                onGranted.run();
                            }
                        } else {
                            PermissionUtils.requestStoragePermission();
                        }
                    }
                });
            } else {
                if (onGranted != null) {
                    onGranted.run();
                }
            }
        }
    }


    /**
     * 用于拍摄、更换用户头像，反馈问题拍摄添加问题图片 显示提权Dialog前判断权限是否已经授予，没有授予才显示提权Dialog
     */
    public static void ensureCameraPermission(Activity activity, final Runnable onGranted) {
        // Same shape as the pre-R storage branch, but for the camera: an overlay, a request, the
        // overlay removed on the result, onGranted on success, and the camera settings dialog on
        // failure. If the permission is already granted, or the device is below API 23, onGranted
        // runs immediately.
        String[] permissions = {CAMERA_PERMISSION};
        String deniedPermission[] = filterDeniedPermissions(permissions);
        if (deniedPermission != null && deniedPermission.length > 0) {
            String content = "用于拍摄、更换用户头像及反馈、上传问题图片";
            PermissionUtils.showPermissionAnnounce(activity, content);
            requestPermissions(permissions, 0, new PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    dismissContentAnnounce();//弹出权限框后关掉遮罩
                    if (allGranted) {
                        if (onGranted != null) {
                            onGranted.run();
                        }
                    } else {
                        PermissionUtils.showCameraPermissionSettingDialog();
                    }
                }
            });
        } else {
            if (onGranted != null) {
                onGranted.run();
            }
        }
    }
}
