/*
 * Binder glue for a second device-ID service. asInterface returns null for a null binder, the
 * local implementation when the binder has one under the descriptor, and otherwise a Proxy2 that
 * only exposes the binder and defines no service calls.
 */
package com.dj.chamei.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDeviceidInterface extends IInterface {

    public static abstract class Stub extends Binder implements IDeviceidInterface {

        public static class Proxy2 implements IDeviceidInterface {

            public IBinder remote;



            public Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public static IDeviceidInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            // Any other non-null binder, including a remote one, is wrapped rather than cast.
            if ((iin == null) || !(iin instanceof IDeviceidInterface)) {
                return new Proxy2(binder);
            }
            return (IDeviceidInterface) iin;

        }
    }

}
