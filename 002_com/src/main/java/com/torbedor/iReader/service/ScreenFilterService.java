/*
 * Keeps an eye-protection overlay drawn over other apps in step with the reading settings from
 * ConfigMgr. updateFilter sends a start intent with an "update" flag that shows or hides the
 * overlay. startService sends one without the flag, which creates and attaches the overlay or
 * pushes the current colour, intensity and dim values into it. onDestroy detaches and drops the
 * overlay, and onCreate stops the service when APP reports no current activity.
 */
package com.torbedor.iReader.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dj.qinxian.permission.PermissionUtils;
import com.torbedor.iReader.View.box.EyeProtectionOverlay;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class ScreenFilterService extends Service {
    private EyeProtectionOverlay overlay;

    private boolean isRunning = false;
    private KeyguardManager keyguardManager;

    /**
     * Does nothing when eye protection is off. A show request turns into a hide when the app
     * cannot draw overlays.
     */
    public static void updateFilter(Context context, boolean show) {
        if (!ConfigMgr.getInstance().getReadConfig().mProtectEyes) return;
        if (show && !PermissionUtils.canDrawOverlays()) show = false;
        Intent intent = new Intent(context, ScreenFilterService.class);
        intent.putExtra("update", show);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while the lock screen restricts input. The first call creates and attaches the
     * overlay. Later calls only show it again if it is hidden and eye protection is still on.
     */
    private void showOverlay() {
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        if (overlay == null) {
            overlay = new EyeProtectionOverlay(getApplicationContext(),
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
            overlay.attach();
        } else if (overlay != null && !overlay.isShowing() && ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            overlay.show();
        }
    }

    /**
     * The overlay is hidden only when the app is in the background or the lock screen is up. A
     * hide request while the app is in front and unlocked leaves it shown.
     */
    private void hideOverlay() {
        if (overlay != null && overlay.isShowing()) {
            if (!isForeground() || keyguardManager.inKeyguardRestrictedInputMode()) {
                overlay.hide();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, ScreenFilterService.class);

        try {
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, ScreenFilterService.class);

        try {
            context.stopService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // With no current activity the service asks to stop and skips setting up keyguardManager.
        if (APP.getCurrActivity() == null) {
            stopSelf();
            return;
        }
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        isRunning = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Detached whether shown or hidden.
        if (overlay != null) {
            overlay.detach();
            overlay = null;
        }
        super.onDestroy();
    }

    /**
     * The "update" flag picks show or hide. Without the flag, the overlay is created or refreshed
     * from the current settings. Exceptions and errors are printed, not thrown.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            if (intent != null && intent.hasExtra("update")) {
                if (intent.getBooleanExtra("update", false)) {
                    showOverlay();
                } else {
                    hideOverlay();
                }
            } else {
                if (overlay == null) {
                    overlay = new EyeProtectionOverlay(getApplicationContext(),
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
                    overlay.attach();
                } else {
                    overlay.update(ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app-wide foreground flag kept by APP.
     */
    public boolean isForeground() {
        return APP.sIsFontground;
    }
}
