/*
 * Picks a maker's id service from Build.MANUFACTURER and binds it through the application context.
 * Once connected, it reads on a pool thread and unbinds after that single attempt. The callback
 * hears only failures. A successful Samsung read reaches the account and FlAdHelper instead.
 */
package com.torbedor.iReader.app.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.dj.chamei.deviceid.IDeviceIdService;
import com.dj.chamei.deviceid.IDeviceidInterface;
import com.dj.chamei.deviceid.IDidAidlInterface;
import com.obbezo.devicehelper.cnoaid.ErrorCallback;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.FlAdHelper;
import com.torbedor.iReader.threadpool.ThreadPoolManager;

/**
 * Reads the device's advertising id (OAID) from the maker's id service over its binder (Samsung's
 * deviceidservice; the ZUI and ASUS services are bound too, but their interfaces read nothing),
 * keeps it in the account (an ad SDK started with another id starts again), and tells the callback
 * when it cannot.
 */
public class OAIDHelper {

    public static void fetch(Context context, final ErrorCallback callback) {
        final Context app = context.getApplicationContext();
        // A null manufacturer becomes "", matches no maker, and ends in the error below without
        // binding.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        final Intent intent = new Intent();
        if (maker.contains("samsung")) {
            intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        } else if (maker.contains("lenovo") || maker.contains("motorola")) {
            intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        } else if (maker.contains("asus")) {
            intent.setAction("com.asus.msa.action.ACCESS_DID");
            intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        } else {
            // Returns before any connection exists, so nothing needs unbinding on this path.
            callback.onError("no id service for " + maker, null);
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                final ServiceConnection self = this;
                // onServiceConnected runs on the main thread, so the binder call is handed to a
                // pool thread. self is the connection that the finally block unbinds.
                ThreadPoolManager.execute2(() -> {
                    try {
                        // The branch follows the package of the service that actually connected,
                        // not the maker chosen above.
                        if (name.getPackageName().startsWith("com.samsung")) {
                            IDeviceIdService service = IDeviceIdService.Stub.asInterface(binder);
                            String oaid = ((IDeviceIdService.Stub.Proxy2) service).getDeviceId();
                            // The id is stored before the ad SDK is started again with it.
                            Account.getInstance().setOaid(oaid);
                            FlAdHelper.reinitOnOaidChange(oaid);
                        } else {
                            IInterface service = name.getPackageName().startsWith("com.zui")
                                    ? IDeviceidInterface.Stub.asInterface(binder) : IDidAidlInterface.Stub.asInterface(binder);
                            callback.onError(service.asBinder() + " of " + name.getPackageName() + " reads no id", null);
                        }
                    } catch (Exception e) {
                        callback.onError("reading the id failed", e);
                    } finally {
                        // In finally, so the binding is released after one attempt, whether the
                        // read succeeded, read nothing or threw.
                        app.unbindService(self);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // A false return means no connection will come. The connection is still passed to
            // unbindService before the error is reported.
            if (!app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                app.unbindService(connection);
                callback.onError("cannot bind the id service", null);
            }
        } catch (SecurityException e) {
            // A bind the system refuses on permission grounds lands here instead of in the false
            // branch.
            callback.onError("cannot bind the id service", e);
        }
    }
}
