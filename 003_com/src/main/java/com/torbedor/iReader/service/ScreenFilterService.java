/*
 * Keeps a ProtectEyesView overlay, colored from the reading config's protect-eyes color, intensity
 * and dim values, in step with app state. update sends a boolean "update" extra that shows or
 * hides it, startService sends none so onStart creates the view or pushes the current config into
 * it, and stopService destroys it in onDestroy. Showing is skipped while the keyguard is locked.
 */
package com.torbedor.iReader.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dj.guaman.util.ScreenFilterSupport;
import com.torbedor.iReader.View.box.ProtectEyesView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class ScreenFilterService extends Service {
    private ProtectEyesView protectEyesView;
    private KeyguardManager keyguardManager;
    private boolean initialized = false;

    /**
     * Hides only when the app is in the background or the keyguard blocks input; a hide request
     * while the app is foreground and unlocked leaves the view shown.
     */
    private void hideFilterIfVisible() {
        if (protectEyesView != null && protectEyesView.isVisible()) {
            if (!isAppForeground() || keyguardManager.inKeyguardRestrictedInputMode()) {
                protectEyesView.hide();
            }
        }
    }

    /**
     * A null view is created and attached with current config values; an existing hidden view is
     * shown again only if protect-eyes is still enabled.
     */
    private void showOrUpdateFilter() {
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        if (protectEyesView == null) {
            protectEyesView = new ProtectEyesView(getApplicationContext(),
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
            protectEyesView.attach();
        } else if (protectEyesView != null && !protectEyesView.isVisible()
                && ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            protectEyesView.show();
        }
    }

    //实际update
    public static void update(Context context, boolean show) {
        //设置已经关闭
        if (!ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            return;
        }
        // Without screen-filter support a show request becomes a hide, e.g. update(ctx, true)
        // sends update=false and runs hideFilterIfVisible.
        if (show && !ScreenFilterSupport.isAvailable()) {
            show = false;
        }
        Intent service = new Intent(context, ScreenFilterService.class);
        // This extra routes onStart to the show or hide branch; its absence selects the
        // create-or-update branch.
        service.putExtra("update", show);
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        try {
            context.stopService(new Intent(context, ScreenFilterService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public boolean isAppForeground() {
        return APP.sIsFontground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // With no current activity the service stops itself before keyguardManager is set.
        if (APP.getCurrActivity() == null) {
            stopSelf();
            return;
        }
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        initialized = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (protectEyesView != null) {
            protectEyesView.destroy();
            protectEyesView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            // Only intents from update carry the extra; a null intent or one from startService
            // takes the else branch.
            if (intent != null && intent.hasExtra("update")) {
                boolean update = intent.getBooleanExtra("update", false);
                if (update) {
                    showOrUpdateFilter();
                } else {
                    hideFilterIfVisible();
                }
            } else {
                // Unlike showOrUpdateFilter, this branch ignores the keyguard and the protect-eyes
                // flag; it only applies the current color, intensity and dim.
                if (protectEyesView == null) {
                    protectEyesView = new ProtectEyesView(getApplicationContext(),
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesDim
                    );
                    protectEyesView.attach();
                } else {
                    protectEyesView.update(ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                            ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
