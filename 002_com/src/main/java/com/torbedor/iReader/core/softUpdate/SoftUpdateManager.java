/*
 * Runs the app-update flow: asks the update URL for version info through HttpChannel, stores the
 * parsed reply in SPHelper preferences, and uses those preferences as the state shared by every
 * later step. Later steps read them to start a full or diff download through FileDownloadManager
 * and to post MSG_SHOW_UPDATE or MSG_SHOW_SILENT_UPDATE. They also drive the popups, tracked
 * through one weak reference, and the install of the APK once its signatures match the installed
 * app. A diff download is patched against the running APK's code path to rebuild the full APK.
 * Most entry points call ensureVersionRecord first, so a record saved under another version code
 * or customer id is wiped before it is read.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.dj.qinxian.util.UpdateVersionUtil;
import com.dj.qinxian.shelfpopup.BasePopup;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.DownloadParams;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateManager {

    /**
     * 自动升级
     */
    private static final String KEY_BY_AUTO = "SoftUpdateByAuto";

    /**
     * Holds the server's IsShowPop string; shouldShowPopup only tests it for equality with "1".
     */
    private static final String KEY_CAN_SHOW_POP_LAUNCH = "SoftUpdateCanShowPopLaunch";

    /**
     * wifi下是否自动下载
     */
    private static final String KEY_WIFI_START_DOWNLOAD = "SoftUpdateWifiStartDownload";

    /**
     * Together with the keys below, this holds the last server reply; clearDownloadPrefs resets
     * most of them, while the P2 and version-code pair is the version record owned by
     * ensureVersionRecord and clearUpdateRecord.
     */
    private static final String KEY_DOWNLOAD_FORCE = "SoftUpdateDownloadForce";
    /**
     * Holds the VesionId string; hasPendingUpdate treats an empty value as no pending update.
     */
    private static final String KEY_DOWNLOAD_VERSION = "SoftUpdateDownloadVersion";
    /**
     * Written as an int; ensureVersionRecord falls back to a string read if the int read throws.
     */
    private static final String KEY_DOWNLOAD_VERSION_CODE = "SoftUpdateDownloadVersionCode";
    private static final String KEY_DOWNLOAD_P2 = "SoftUpdateDownloadP2";
    private static final String KEY_DOWNLOAD_VERSION_NAME = "SoftUpdateDownloadVersionName";
    private static final String KEY_DOWNLOAD_DES = "SoftUpdateDownloadDes";
    /**
     * Stores the bare file name; getDownloadFilePath and getDiffFilePath both derive from it, so
     * clearing it empties the full path and leaves the diff path as just ".diff".
     */
    private static final String KEY_DOWNLOAD_FILE_NAME = "SoftUpdateDownloadFileNAME";
    private static final String KEY_DOWNLOAD_URL = "SoftUpdateDownloadURL";
    private static final String KEY_DIFF_DOWNLOAD_URL = "SoftUpdateDiffDownloadURL";

    /**
     * Process-wide and not persisted: disableSilentShow clears it when an update dialog is shown,
     * and resetCanShowPop sets it back; while false, an automatic check only passes
     * shouldShowUpdate for forced updates.
     */
    private static boolean sAllowSilentShow = true;
    /**
     * While true, checkAndShowUpdate skips the silent-update branch and goes straight to the
     * normal prompt path.
     */
    public static boolean sCanShowPop;

    /**
     * Weak so the manager never keeps a dismissed popup alive; isPopupShowing checks for a null
     * reference, a cleared referent and isShowing.
     */
    private static WeakReference<BasePopup> sCurrentPopup;
    private static final String SOFT_UPDATE_PREFIX = "SoftUpdate";
    /**
     * 168 hours, compared in shouldShowPopup against hours since the stored first-start time.
     */
    private static final int HOURS_PER_WEEK = 7 * 24;

    /**
     * Returns the status from getUpdateStatus, or -1 when a storage or network precheck fails.
     * Status 4 means the full APK is on disk, so it installs. Status 1 means a download is
     * running, so it shows a toast unless a popup already shows progress. Any other status starts
     * a new download after the checks.
     */
    public static int handleUpdateClick(Context context) {
        int updateStatus = getUpdateStatus();

        switch (updateStatus) {
            case -1:
                APP.showToast(R.string.update_apk_error);
                return updateStatus;

            case 4:
                installDownloadedApk(context);
                return updateStatus;
            case 1:
                if (!isPopupShowing()) {
                    APP.showToast(R.string.update_downloading_msg);
                }
                return updateStatus;

            // Reached for status 0 and any status not listed, for example a task that is neither
            // running nor finished.
            default:
                boolean foundSdcard = SDCARD.hasSdcard();
                boolean hasFreeSpace = SDCARD.hasFreeSpace();
                if (!foundSdcard) {
                    APP.showToast(R.string.tip_sdcard_error);
                    return -1;
                }
                if (!hasFreeSpace) {
                    APP.showToast(R.string.storage_not_min_freeSpcae);
                    return -1;
                } else {
                    int netType = Device.getNetType();
                    switch (netType) {
                        case -1:
                            APP.showToast(R.string.tip_net_error);
                            return -1;
                        default:
                            // Forced updates start without the toast.
                            if (!isForceUpdate()) {
                                APP.showToast(R.string.soft_update_start_download);
                            }
                            // Marks the download as user-started, so startDownloadTask sets
                            // mAutoDownload only from the force flag.
                            setAutoUpdate(false);
                            // Passing true lets a stored diff URL be preferred over the full APK
                            // URL.
                            startDownloadTask(true);
                            return updateStatus;
                    }
                }
        }
    }

    /**
     * True when either the full-APK task or the diff task reports status 1; each lookup is
     * null-checked because a missing task yields null.
     */
    private static boolean isDownloadingInProgress() {

        String newPath = getDownloadFilePath();
        FileDownloadInfor newInfor = FileDownloadManager.getInstance().getProperty(newPath);
        String diffPath = getDiffFilePath();
        FileDownloadInfor diffInfor = FileDownloadManager.getInstance().getProperty(diffPath);
        boolean downloading = false;
        if ((newInfor != null && newInfor.mDownload_INFO != null && newInfor.mDownload_INFO.downloadStatus == 1)
                || (diffInfor != null && diffInfor.mDownload_INFO != null && diffInfor.mDownload_INFO.downloadStatus == 1)) {
            downloading = true;
        }
        return downloading;
    }

    private static void showNetErrorToast() {
        APP.showToast(R.string.tip_net_error);
    }

    /**
     * 检测更新
     *
     * @param checkWhenUpdate 静默检查，不显示进度和提示
     */
    public static void startCheckUpdate(final boolean checkWhenUpdate) {
        // Runs first so a stale record is wiped before the download task is looked up.
        ensureVersionRecord();
        // Only the full-APK task is checked here; a running diff download does not stop a new
        // check.
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(
                getDownloadFilePath());
        if (infor != null) {
            DOWNLOAD_INFO info = infor.mDownload_INFO;
            if (info.downloadStatus == 1) {
                if (!checkWhenUpdate) {
                    APP.showToast(R.string.soft_update_downloading_status);
                }
                return;
            }
        }
        // The flag is reset for the request; handleUpdateResponse then sets it from
        // checkWhenUpdate, so startCheckUpdate(true) ends with the flag true once a reply arrives.
        setAutoUpdate(false);
        int netType = Device.getNetType();
        switch (netType) {

            // -1 from getNetType is handled as no network; a silent check then ends without any
            // message.
            case -1:
                if (!checkWhenUpdate) {
                    showNetErrorToast();
                }
                break;
            default:
                requestUpdate(checkWhenUpdate);
                break;
        }
    }

    /**
     * Shows a cancellable progress dialog only for a non-silent check, and cancelling it cancels
     * this channel. In the listener, event 0 is handled as a failure and event 5 as a success
     * carrying the body as a String. The silent flag is passed on as both the automatic and the
     * silent argument. The returned channel has already been started.
     */
    private static HttpChannel requestUpdate(final boolean checkWhenUpdate) {
        final HttpChannel httpChannel = new HttpChannel();

        if (!checkWhenUpdate) {
            // 显示进度条
            APP.showProgressDialog(APP.getString(R.string.request_software_update),
                    new APP.OnDialogEventListener() {

                        @Override
                        public void onCancel(Object exInfor) {
                            if (httpChannel != null) {
                                httpChannel.cancel();
                            }
                        }
                    }, null);
        }

        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object arg) {
                switch (what) {
                    case 0:
                        // Hidden even for a silent check, where no dialog was shown.
                        APP.hideProgressDialog();
                        if (!checkWhenUpdate) {
                            notifyNetError();
                        }
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        String resp = (String) arg;
                        if (checkWhenUpdate) {
                            LOG.D(SOFT_UPDATE_PREFIX,
                                    "静默检查更新完毕 阅读时长满足: " + SilentUpdateHelper.isReadingTimeInRange());
                        }
                        // The same flag fills both parameters, so a silent check is also recorded
                        // as automatic.
                        handleUpdateResponse(resp, checkWhenUpdate, checkWhenUpdate);
                        break;
                }
            }
        });
        // Common request parameters are appended to the update URL before the GET starts.
        httpChannel.getUrlString(URL.appendURLParam(URL.getUpdateURl()));
        return httpChannel;
    }

    protected static void setAutoUpdate(boolean auto) {
        SPHelper.getInstance().setBoolean(KEY_BY_AUTO, auto);
    }


    /**
     * 后台检测更新
     */
    public static void checkAndShowUpdate(boolean checkWhenUpdate) {
        // Background path: sets automatic mode and returns early when there is no stored update or
        // a download is running. The silent prompt is posted only when its helper conditions hold
        // and the full APK is already on disk (status 4). Otherwise the normal gate decides, and a
        // passing check starts an automatic download if allowed and posts MSG_SHOW_UPDATE.
        setAutoUpdate(true);
        ensureVersionRecord();
        // 本地信息为空，则不需要更新
        boolean haveNewVersion = hasPendingUpdate();
        // These extra calls only read state, so logging does not change the outcome.
        LOG.I(SOFT_UPDATE_PREFIX,
                " 检查有更新，下载中，能否展示 " + haveNewVersion + " " + isDownloadingInProgress() + " " + shouldShowUpdate(
                        checkWhenUpdate));
        if (!haveNewVersion) {
            return;
        }
        if (isDownloadingInProgress()) {
            return;
        }

        // 静默升级条件满足且安装包已下载完成
        if (!sCanShowPop && SilentUpdateHelper.isEnabled()
                && SilentUpdateHelper.isTimeToShow() && SilentUpdateHelper.canShowSilentUpdate()) {
            // If the APK is not yet complete, control falls through to the normal prompt path
            // below.
            int updateStatus = getUpdateStatus();
            if (updateStatus == 4) {
                APP.sendEmptyMessage(ActivityBase.MSG_SHOW_SILENT_UPDATE);
                return;
            }
        }

        if (!shouldShowUpdate(checkWhenUpdate)) {
            return;
        }

        // The return value is ignored; the prompt message is posted whether or not a download
        // started.
        startAutoDownloadIfNeeded();
        APP.sendEmptyMessage(ActivityBase.MSG_SHOW_UPDATE);
    }

    /**
     * 处理检查更新的返回结果，保存新版本信息
     *
     * @param responseResult 请求返回
     * @param checkUpdate  自动检查更新
     * @param isSilentUpdate  静默更新
     */
    public static final void handleUpdateResponse(String responseResult,
            boolean checkUpdate, boolean isSilentUpdate) {
        // A body equal to "OK" including its quotes means no update: any open popup is told and
        // the record and files are cleared. An empty body only re-validates the record. Any other
        // body is parsed and its fields overwrite the stored record. Every branch, including a
        // parse failure, ends in refreshUpdateState.
        setAutoUpdate(checkUpdate);
        if ("\"OK\"".equalsIgnoreCase(responseResult)) {
            // 最新版本
            if (isPopupShowing()) {
                notifyPopupUpdated();
            }
            clearUpdateRecord();
        } else {
            if (STR.isEmptyNull(responseResult)) {
                ensureVersionRecord();
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseResult);

                    String VersionCode = jsonObject.optString("VesionId", "");

                    String VersionName = jsonObject.optString("VersionName", "");

                    String fileName = jsonObject.optString("FileName", "");
                    // Missing FileName falls back to "ireader_" plus VesionId, for example
                    // VesionId "123" gives "ireader_123.apk".
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = "ireader_" + VersionCode + ".apk";
                    }
                    String newApkURL = jsonObject.optString("UpdateUrl", "");

                    String diffUrl = jsonObject.optString("diffFileUrl", "");
                    String alertPop = jsonObject.optString("IsShowPop", "");

                    // After the fallback the file name is never empty, so in practice only a
                    // missing UpdateUrl rejects the reply, even when a diffFileUrl is present.
                    if (STR.isEmpty(newApkURL) || STR.isEmpty(fileName)) {
                        throw new JSONException("---JSON Parser Fail---");
                    }
                    JSONArray UpdateinfoArray = jsonObject.optJSONArray("Updateinfo");

                    String newFileName = FileDownloadConfig.getDownloadFullPath(fileName);

                    // 是否强制升级
                    boolean forceString = jsonObject.optBoolean("Force", false);
                    // 是否wifi下自动升级
                    boolean wifiDownloadString = jsonObject.optBoolean("IsWIFIAuth", false);

                    String lastFileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME,
                            "");

                    if (!STR.isEmptyNull(lastFileName) && lastFileName.equals(newFileName)) {
                        // 与上次记录的安装包相同，清理旧的更新记录
                        clearUpdateRecord();
                    }

                    // A silent check keeps the previously stored IsShowPop value.
                    if (!isSilentUpdate) {
                        // 非静默升级
                        SPHelper.getInstance().setString(KEY_CAN_SHOW_POP_LAUNCH, alertPop);
                    }

                    // An empty diffFileUrl is stored as "", which startDownloadTask reads as no
                    // diff available.
                    SPHelper.getInstance().setBoolean(KEY_WIFI_START_DOWNLOAD, wifiDownloadString);
                    SPHelper.getInstance().setBoolean(KEY_DOWNLOAD_FORCE, forceString);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_FILE_NAME, fileName);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION, VersionCode);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION_NAME, VersionName);
                    // The Updateinfo array is stored as JSON text and later handed to the popups
                    // as their description; "" when absent.
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_DES,
                            UpdateinfoArray == null ? "" : UpdateinfoArray.toString());
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_URL, newApkURL);
                    SPHelper.getInstance().setString(KEY_DIFF_DOWNLOAD_URL, diffUrl);
                    // Existing download tasks are re-flagged with the new automatic and force
                    // values.
                    updateAutoDownloadTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 解析异常时校验版本记录
                    ensureVersionRecord();
                }
            }
        }
        refreshUpdateState(isSilentUpdate);
    }

    private static boolean isWifiAutoDownload() {
        return SPHelper.getInstance().getBoolean(KEY_WIFI_START_DOWNLOAD, false);
    }

    protected static final boolean isForceUpdate() {
        return SPHelper.getInstance().getBoolean(KEY_DOWNLOAD_FORCE, false);
    }

    public static boolean isPopupShowing() {
        return sCurrentPopup != null && sCurrentPopup.get() != null
                && sCurrentPopup.get().isShowing();
    }

    /**
     * 自动检查更新时，按条件自动开始下载
     */
    private static boolean startAutoDownloadIfNeeded() {
        if (isDownloadingInProgress()) {
            return true;
        }
        if (isAutoUpdateEnabled() && (isWifiAutoDownload() || SilentUpdateHelper.isEnabled())
                && !FILE.isExist(getDownloadFilePath()) && Device.getNetType() == 3) {
            startDownloadTask(true);
            return true;
        }
        return false;
    }

    /**
     * 更新apk路径记录清理
     */
    private static void clearDownloadedFiles() {
        // Clears the stored reply first, then deletes the file and cancels the task for each
        // type-6 task whose params report isIreader. Exceptions are swallowed, so cleanup may stop
        // partway.
        try {
            clearDownloadPrefs();
            // 删除旧版本
            ArrayList<FileDownloadInfor> ireader = FileDownloadManager.getInstance().getFilePropertys(6);
            if (ireader == null || ireader.size() <= 0) {
                return;
            }
            for (FileDownloadInfor deleteTask : ireader) {

                if (deleteTask.mFileInforExt != null && deleteTask.mFileInforExt.isIreader()) {
                    String filePathName = deleteTask.mDownload_INFO.filePathName;
                    FILE.delete(filePathName);
                    FileDownloadManager.getInstance().cancel(filePathName, true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by shouldShowPopup, so at most one tracked popup shows at a time. Showing it disables
     * the silent prompt for the rest of the process, and the popup gets the stored description
     * JSON and version name.
     */
    public static final void showUpdateDialog(Activity context) {
        if (!shouldShowPopup(context)) {
            return;
        }

        String des = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        disableSilentShow();
        ActivityUpdatePopup popup = new ActivityUpdatePopup(null);
        popup.showPopup(context, des,
                SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_NAME, ""));

        sCurrentPopup = new WeakReference<>(popup);
    }

    /**
     * Any target that is not a SoftUpdatePage, including null from showUpdateDialog, is limited to
     * forced updates in automatic mode.
     */
    private static boolean shouldShowOnlyForce(Object target) {
        if (target instanceof SoftUpdatePage) {
            return ((SoftUpdatePage) target).showUpdateOnlyForce();
        }

        return true;
    }

    /**
     * Same gating and side effects as showUpdateDialog, but the popup is bound to the fragment and
     * shown over its activity.
     */
    public static final void showUpdateDialogInFragment(BaseFragment fragment) {
        if (!shouldShowPopup(fragment)) {
            return;
        }

        String des = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        disableSilentShow();
        ActivityUpdatePopup popup = new ActivityUpdatePopup(fragment);
        popup.showPopupFromFragment(fragment.getActivity(), des,
                SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_NAME, ""));

        sCurrentPopup = new WeakReference<>(popup);
    }

    /**
     * Order of checks: a popup already showing blocks; manual mode always shows. In automatic
     * mode, a force-only target or an install younger than one week shows only forced updates.
     * After that, forced updates show and others need IsShowPop "1". Example: a SoftUpdatePage not
     * limited to forced updates, installed 100 hours ago, shows only forced updates; at 200 hours
     * a normal update needs "1".
     */
    private static boolean shouldShowPopup(Object target) {
        if (isPopupShowing()) {
            return false;
        }

        if (!isAutoUpdateEnabled()) {
            return true;
        }

        if (shouldShowOnlyForce(target)) {
            return isForceUpdate();
        }

        // A missing first-start time defaults to 0, which makes the hour count very large and
        // skips the one-week rule.
        long firstStart = SPHelper.getInstance().getLong(
                "dejian_version_first_start_time", 0L);
        // 距首次启动的小时数
        int hours = (int) ((Util.getServerTimeOrPhoneTime() - firstStart) / 3600000L);
        if (hours < HOURS_PER_WEEK) {
            return isForceUpdate();
        }

        if (isForceUpdate()) {
            // normal show
            return true;
        }

        return "1".equals(SPHelper.getInstance().getString(
                KEY_CAN_SHOW_POP_LAUNCH,
                ""));
    }

    static void notifyNetError() {
        showNetErrorToast();
    }

    /**
     * 校验本地记录的版本号和渠道号，不一致时更新记录并清理已下载的安装包
     */
    private static void ensureVersionRecord() {

        String p2 = SPHelper.getInstance().getString(KEY_DOWNLOAD_P2, "0");
        int oldVersionCode = 0;
        try {
            oldVersionCode = SPHelper.getInstance().getInt(KEY_DOWNLOAD_VERSION_CODE, 0);
        } catch (Exception e) {
            // Handles a value saved as a string; a non-numeric string throws NumberFormatException
            // here, outside the try.
            oldVersionCode = Integer.parseInt(SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_CODE, "0"));
        }
        String customerId = Device.CUSTOMER_ID;

        if (90000256 != oldVersionCode || !customerId.equals(p2)) {
            SPHelper.getInstance().setString(KEY_DOWNLOAD_P2, customerId);
            SPHelper.getInstance().setInt(KEY_DOWNLOAD_VERSION_CODE, 90000256);
            clearDownloadedFiles();
        }
    }

    /**
     * Clears the referent as well as the field, so isPopupShowing is false afterwards.
     */
    public static void clearCurrentPopup() {
        if (sCurrentPopup != null) {
            sCurrentPopup.clear();
        }
        sCurrentPopup = null;
    }

    /**
     * Leaves the automatic flag, IsShowPop, version name and version record untouched.
     */
    public static void clearDownloadPrefs() {
        SPHelper.getInstance().setBoolean(KEY_WIFI_START_DOWNLOAD, false);
        SPHelper.getInstance().setBoolean(KEY_DOWNLOAD_FORCE, false);
        SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_DES, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_FILE_NAME, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_URL, "");
        SPHelper.getInstance().setString(KEY_DIFF_DOWNLOAD_URL, "");
    }

    private static boolean isAutoUpdateEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_BY_AUTO, false);
    }

    /**
     * Needs a version, a file name, and at least one of the full or diff URLs. For example,
     * version "5", empty full URL, a diff URL and name "a.apk" count as pending.
     */
    private static boolean hasPendingUpdate() {
        String version = SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION, "");
        String newApkURL = SPHelper.getInstance().getString(KEY_DOWNLOAD_URL, "");
        String diffURL = SPHelper.getInstance().getString(KEY_DIFF_DOWNLOAD_URL, "");
        String fileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");

        return !(STR.isEmptyNull(version) || (STR.isEmptyNull(newApkURL) && STR.isEmptyNull(diffURL))
                || STR.isEmptyNull(fileName));
    }

    /**
     * 升级通用提示能否展示
     */
    private static boolean shouldShowUpdate(boolean checkWhenUpdate) {
        if (!isAutoUpdateEnabled()) {
            // 手动检查更新，永远可以展示
            return true;
        }

        if (checkWhenUpdate) {
            // 静默检查更新，只可以强更
            return isForceUpdate();
        }

        return sAllowSilentShow || isForceUpdate();
    }

    /**
     * 安装更新apk 入口
     */
    public static void installDownloadedApk(Context context) {
        if (FILE.isExist(getDownloadFilePath())) {
            if (!isSignedAsInstalled(context, getDownloadFilePath())) {
                FILE.deleteFileSafe(new File(getDownloadFilePath()));
                APP.showToast(R.string.update_apk_error);
                return;
            }
            APK.install(context, getDownloadFilePath());
        } else if (FILE.isExist(getDiffFilePath())) {
            // 合并patch
            PatchUtil.patch(context.getPackageCodePath(), getDownloadFilePath(), getDiffFilePath());

            FILE.deleteFileSafe(new File(getDiffFilePath()));
            PackageInfo localPackageInfo;
            PackageManager pm = IreaderApplication.getInstance().getPackageManager();
            localPackageInfo = pm.getPackageArchiveInfo(getDownloadFilePath(), PackageManager.GET_META_DATA);
            if (localPackageInfo == null || localPackageInfo.applicationInfo == null
                    || !isSignedAsInstalled(context, getDownloadFilePath())) {
                // 安装包损坏时，不安装
                FILE.deleteFileSafe(new File(getDownloadFilePath()));
                return;
            }
            APK.install(context, getDownloadFilePath());
        }
    }

    /**
     * Compares the two signature lists as sets, so order and duplicates do not matter. Any missing
     * info, a null or empty archive signature list, or any exception gives false.
     */
    private static boolean isSignedAsInstalled(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo == null || installedInfo.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Skips shouldShowPopup; only an already showing popup blocks it, and its text comes from
     * SilentUpdateHelper.
     */
    public static final void showUpdateDialogOnLaunch(Activity context) {
        if (isPopupShowing()) {
            return;
        }

        SilentUpdateDialog popup = new SilentUpdateDialog(null);
        popup.showNow(context, SilentUpdateHelper.getMessage(), SilentUpdateHelper.getTitle());

        sCurrentPopup = new WeakReference<>(popup);

    }

    public static void resetCanShowPop() {
        sAllowSilentShow = true;
    }

    public static void checkUpdate() {
        startCheckUpdate(false);
    }

    /**
     * Returns early only if the full-APK task has status 1. With allowFull true and a stored diff
     * URL, it downloads the diff to the .diff path, with params marking a diff update and carrying
     * the full URL. Otherwise it downloads the full URL to the full path. mAutoDownload is set
     * when automatic mode or force is on. The task is added and then started by its own path.
     */
    protected static final void startDownloadTask(boolean allowFull) {


        String newpath = getDownloadFilePath();
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(newpath);
        if (infor != null && infor.mDownload_INFO.downloadStatus == 1) {
            return;
        }

        String newURL = SPHelper.getInstance().getString(KEY_DOWNLOAD_URL, "");
        String diffURL = SPHelper.getInstance().getString(KEY_DIFF_DOWNLOAD_URL, "");
        DownloadParams params = new DownloadParams();
        String url = newURL;
        String filePath = newpath;
        if (allowFull && !TextUtils.isEmpty(diffURL)) {
            params.putParam("isDiffUpdate", "true");
            params.putParam("updateURL", newURL);
            url = diffURL;
            filePath = getDiffFilePath();
        }
        String des = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        String appId = SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION, "");
        String fileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
        boolean visible = isAutoUpdateEnabled();
        visible = visible || isForceUpdate();
        // Both the normalized and the raw version string go into the params.
        String fixedAppId = UpdateVersionUtil.normalizeVersion(appId);
        infor = new FileDownloadInfor(6, filePath, url, "", fileName, "8.2M", 0D, "阅书", true);
        infor.mAutoDownload = visible;
        params.setAll(fixedAppId, "", appId, -1, true, true, false);
        params.putParam("appId", appId);
        infor.mFileInforExt = params;
        infor.mIntroduce = des;
        FileDownloadManager.getInstance().add(infor);
        FileDownloadManager.getInstance().start(infor.mDownload_INFO.filePathName);
    }

    protected static final String diffFileName(String fileName) {
        // Uses the same ".diff" suffix as getDiffFilePath.
        return fileName + ".diff";
    }

    protected static final String getDiffFilePath() {
        return getDownloadFilePath() + ".diff";
    }

    protected static final String getDownloadFilePath() {
        // With no stored file name this returns "", so FILE.isExist checks and task lookups run on
        // an empty path.
        String name = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
        if (STR.isEmptyNull(name)) {
            return "";
        }
        return FileDownloadConfig.getDownloadFullPathFix(name);
    }

    protected static final void disableSilentShow() {
        sAllowSilentShow = false;
    }

    /**
     * Zeroing the version record makes the next ensureVersionRecord see a mismatch and rewrite it;
     * prefs and files are also cleared right away.
     */
    private static void clearUpdateRecord() {
        SPHelper.getInstance().setString(KEY_DOWNLOAD_P2, "0");
        SPHelper.getInstance().setInt(KEY_DOWNLOAD_VERSION_CODE, 0);
        clearDownloadPrefs();
        clearDownloadedFiles();
    }

    private static void showAlreadyLatestDialog() {
        APP.showDialog_OK(APP.getString(R.string.tanks_tip),
                APP.getString(R.string.updated), null, null);
    }

    private static HttpChannel requestUpdateQuietly() {
        return requestUpdate(false);
    }

    /**
     * Sets mAutoDownload on each type-6 task whose params report isIreader and saves it through
     * saveTask; exceptions are swallowed.
     */
    private static void updateAutoDownloadTasks() {
        try {
            boolean autoDownload = isAutoUpdateEnabled() || isForceUpdate();

            ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(6);

            if (list != null && list.size() > 0) {
                for (FileDownloadInfor infor : list) {
                    DownloadParams fileInforExt = infor.mFileInforExt;
                    if (fileInforExt != null && fileInforExt.isIreader()) {
                        infor.mAutoDownload = autoDownload;
                        String filePathName = infor.mDownload_INFO.filePathName;
                        FileDownloadManager.getInstance().saveTask(filePathName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the file is missing. Otherwise it loads Device from the given file with a
     * DexClassLoader and reads APP_UPDATE_VERSION from a new instance. If that value is not above
     * the running one, it clears the record, deletes the file and returns false. Any Throwable
     * leaves the result true.
     */
    private static boolean isDexUpdateValid(Context ctx, String dexpath) {
        boolean result = true;
        try {
            String dexOutputDir = ctx.getApplicationInfo().dataDir;

            // 更新包不存在
            if (!FILE.isExist(dexpath)) {
                return false;
            }

            // 更新包版本不高于当前版本
            DexClassLoader cl = new DexClassLoader(dexpath, dexOutputDir, null,
                                                   ClassLoader.getSystemClassLoader());
            Class libProviderClazz = cl.loadClass("com.torbedor.iReader.app.Device");
            Object lib = libProviderClazz.newInstance();

            Field field = libProviderClazz.getField("APP_UPDATE_VERSION");
            String versionCodeString = (String) field.get(lib);
            int versionCode = Integer.parseInt(versionCodeString);

            if (versionCode <= Integer.parseInt(Device.APP_UPDATE_VERSION)) {
                // 清理更新信息以及更新包
                clearUpdateRecord();
                FILE.delete(dexpath);
                result = false;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 4 whenever the full APK file exists; otherwise the task's downloadStatus, or 0 with
     * no task. A task reporting 4 whose file is gone also yields 0, so callers only install when
     * the file is present.
     */
    public static int getUpdateStatus() {
        ensureVersionRecord();
        String newPath = getDownloadFilePath();
        int status = 4;
        if(!FILE.isExist(newPath)){
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(
                    newPath);
            status = infor != null ? infor.mDownload_INFO.downloadStatus : 0;
            if(status == 4 && !FILE.isExist(newPath)){
                status = 0;
            }
        }

        return status;
    }

    /**
     * 根据本地记录的更新信息刷新更新状态
     */
    public static void refreshUpdateState(boolean checkWhenUpdate) {
        ensureVersionRecord();
        // 本地信息为空，则不需要更新
        if (!hasPendingUpdate()) {
            if (!isAutoUpdateEnabled()) {
                APP.hideProgressDialog();
                showAlreadyLatestDialog();
            }
            return;
        }

        String newPath = getDownloadFilePath();
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(
                newPath);
        String diffPath = getDiffFilePath();
        FileDownloadInfor diffinfor = FileDownloadManager.getInstance().getProperty(diffPath);
        if ((infor != null && infor.mDownload_INFO.downloadStatus == 1)
                || (diffinfor != null && diffinfor.mDownload_INFO.downloadStatus == 1)) {
            // 下载中
            if (!isAutoUpdateEnabled()) {
                APP.showToast(R.string.soft_update_downloading_status);
            }
            if (isForceUpdate()) {
                APP.sendEmptyMessage(ActivityBase.MSG_SHOW_UPDATE);
            }
            return;
        }

        if (!shouldShowUpdate(false)) {
            return;
        }

        startAutoDownloadIfNeeded();

        if (!checkWhenUpdate) {
            APP.sendEmptyMessage(ActivityBase.MSG_SHOW_UPDATE);
        }

    }

    public static void refreshUpdateStateDefault() {
        refreshUpdateState(false);
    }

    /**
     * Runs on the application handler's thread and re-reads the weak reference inside the
     * runnable, because the popup may be dismissed or cleared before it runs.
     */
    public static void onDownloadChanged(FileDownloadInfor infor) {
        // 下载中
        if (isPopupShowing()) {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    BasePopup popup = null;

                    if (sCurrentPopup != null && sCurrentPopup.get() instanceof ActivityUpdatePopup) {
                        popup = sCurrentPopup.get();
                        if (popup != null) {
                            ((ActivityUpdatePopup) popup).onPopupUpdated();
                        }
                    }

                }
            });
        }
    }

    /**
     * For a non-forced update whose full-APK task was auto-downloaded, it only refreshes the
     * prompt. Otherwise it rejects status -1 and a signature mismatch, deleting the file on
     * mismatch. Then it installs and tells the popup.
     */
    public static final void installOrRetry(Context context) {

        String newpath = getDownloadFilePath();
        boolean isAutoDownload = false;
        if (!isForceUpdate()) {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(newpath);
            isAutoDownload = (infor != null && infor.mAutoDownload);
        }

        if (isAutoDownload) {
            refreshUpdateStateDefault();
        } else {
            int status = SoftUpdateManager.getUpdateStatus();
            if (status == -1) {
                APP.showToast(R.string.update_apk_error);
                return;
            }
            if (!isSignedAsInstalled(context, newpath)) {
                FILE.deleteFileSafe(new File(newpath));
                APP.showToast(R.string.update_apk_error);
                return;
            }
            APK.install(context, newpath);
            notifyPopupUpdated();
        }
    }

    /**
     * Only popups that implement UpdatePopupHandler are told that install started.
     */
    private static void notifyPopupUpdated() {
        BasePopup popup = null;
        if (isPopupShowing()) {

            if (sCurrentPopup.get() instanceof UpdatePopupHandler) {
                popup = sCurrentPopup.get();
                ((UpdatePopupHandler) popup).onInstallStarted();
            }
        }
    }

    /**
     * Patches the running APK with the diff into the full path, then deletes the diff. A valid,
     * matching result follows the same install-or-refresh logic as installOrRetry. On failure it
     * takes the automatic flag from the diff task, deletes the partial APK, cancels both tasks and
     * starts a full download.
     */
    public static final void applyDiffPatch(Context context) {
        String newPath = getDownloadFilePath();
        String diffPath = getDiffFilePath();
        // 合并patch
        PatchUtil.patch(context.getPackageCodePath(), newPath, diffPath);
        // 删除临时patch
        FILE.deleteFileSafe(new File(diffPath));
        PackageInfo localPackageInfo;
        PackageManager pm = IreaderApplication.getInstance().getPackageManager();
        localPackageInfo = pm.getPackageArchiveInfo(newPath, PackageManager.GET_META_DATA);
        if (localPackageInfo != null && localPackageInfo.applicationInfo != null
                && isSignedAsInstalled(context, newPath)) {
            boolean isAutoDownload = false;
            // The auto-download flag is read from the full-APK task, unlike the failure branch,
            // which reads it from the diff task.
            if (!isForceUpdate()) {
                FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(newPath);
                isAutoDownload = (infor != null && infor.mAutoDownload);
            }
            if (isAutoDownload) {

                refreshUpdateStateDefault();
                return;
            } else {
                int status = SoftUpdateManager.getUpdateStatus();
                if (status == -1) {
                    APP.showToast(R.string.update_apk_error);
                    return;
                }
                APK.install(context, newPath);
                notifyPopupUpdated();
                return;
            }
        } else {
            // 删除不完整apk，重新下载
            boolean isAutoDownload = false;
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(diffPath);
            if (infor != null && infor.mAutoDownload) {
                isAutoDownload = true;
            }

            // Restores the automatic mode of the failed diff task so the new task gets the same
            // mAutoDownload value.
            setAutoUpdate(isAutoDownload);
            FILE.deleteFileSafe(new File(newPath));
            FileDownloadManager.getInstance().cancel(diffPath, true);
            FileDownloadManager.getInstance().cancel(newPath, true);
            // false makes startDownloadTask ignore the diff URL, so the retry downloads the full
            // APK instead of another patch.
            startDownloadTask(false);
        }
    }
}
