/*
 * Client-side binder glue for a remote device-ID service. Stub.asInterface turns an IBinder into
 * an IDeviceIdService: it returns the in-process implementation when the binder holds one for the
 * descriptor, and otherwise a Proxy2 wrapping the binder. Proxy2.getDeviceId sends transaction
 * code 1 and reads back a single string as the ID.
 */
package com.dj.chamei.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {

    public static abstract class Stub extends Binder implements IDeviceIdService {

        public static class Proxy2 implements IDeviceIdService {

            public IBinder remote;



            public Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id;
                try {
                    // The token written here is the same descriptor that asInterface looks up.
                    data.writeInterfaceToken("com.samsung.android.deviceidservice"
                            + ".IDeviceIdService");
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the service reported, so the string is
                    // read only after a successful reply.
                    reply.readException();
                    id = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }
        }

        public static IDeviceIdService asInterface(IBinder binder) {
            // A null binder gives null, not a proxy.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.samsung.android.deviceidservice"
                    + ".IDeviceIdService");
            if ((iin == null) || !(iin instanceof IDeviceIdService)) {
                return new Proxy2(binder);
            }
            return (IDeviceIdService) iin;

        }
    }

}
