/*
 * Declares the binder contract through which other apps ask the account service to authorize them,
 * fetch a per-app uid, a user name or an app token, and switch the login screen on or off. Stub is
 * the service side, and a subclass supplies the six methods. For each incoming call it checks the
 * interface descriptor, reads the arguments in the order the caller wrote them, calls the matching
 * method, and writes the result into the reply. In both authorize calls the token travels both
 * ways: it is read in, the method may fill it, and it is written back.
 */
package com.torbedor.iReader.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account service's binder interface for sister apps (AccountService), written out as the
 * AIDL compiler would make its service side (callers live in the other apps):
 *
 * <pre>
 * interface IAccountAuth {
 *     boolean authorize(String appId, boolean force, inout AuthToken t);
 *     boolean authorizeInteractive(String appId, inout AuthToken t);
 *     String getUid(String appId);
 *     String getUserName2(String reservedAppId);
 *     void setShowLogin(boolean showLoginUI);
 *     String getAppToken(String appId);
 * }
 * </pre>
 */
public interface IAccountAuth extends IInterface {
    /**
     * Callers write this descriptor first and enforceInterface checks it, so the string must match
     * the caller's exactly or every call is refused.
     */
    String DESCRIPTOR = "com.torbedor.iReader.account.IAccountAuth";

    boolean authorize(String appId, boolean force, AuthToken t) throws RemoteException;

    boolean authorizeInteractive(String appId, AuthToken t) throws RemoteException;

    String getUid(String appId) throws RemoteException;

    String getUserName2(String reservedAppId) throws RemoteException;

    void setShowLogin(boolean showLoginUI) throws RemoteException;

    String getAppToken(String appId) throws RemoteException;

    abstract class Stub extends Binder implements IAccountAuth {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and callers number them
         * the same way, so reordering these constants changes which method each code reaches.
         */
        static final int TRANSACTION_authorize = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_authorizeInteractive = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUid = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getUserName2 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setShowLogin = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getAppToken = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets a caller in the same process get it
            // back from queryLocalInterface and call it directly, without parcels.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six, such as system transactions, get Binder's default handling;
            // because of this filter the switch's default case can only be getAppToken.
            if (code < TRANSACTION_authorize || code > TRANSACTION_getAppToken) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_authorize: {
                    String appId = data.readString();
                    boolean force = data.readInt() != 0;
                    // A leading 0 means the caller sent no token, so an empty AuthToken is made
                    // and the method always has one to fill.
                    AuthToken t = data.readInt() != 0 ? AuthToken.CREATOR.createFromParcel(data) : new AuthToken();
                    boolean result = authorize(appId, force, t);
                    // The no-exception marker goes first because the caller's readException
                    // consumes it before it reads the result.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    // The token follows the boolean result, in the order the caller reads them
                    // back.
                    writeToken(reply, t);
                    return true;
                }
                case TRANSACTION_authorizeInteractive: {
                    String appId = data.readString();
                    AuthToken t = data.readInt() != 0 ? AuthToken.CREATOR.createFromParcel(data) : new AuthToken();
                    boolean result = authorizeInteractive(appId, t);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    writeToken(reply, t);
                    return true;
                }
                case TRANSACTION_getUid:
                    String uid = getUid(data.readString());
                    reply.writeNoException();
                    reply.writeString(uid);
                    return true;
                case TRANSACTION_getUserName2:
                    String name = getUserName2(data.readString());
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case TRANSACTION_setShowLogin:
                    setShowLogin(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                // Only TRANSACTION_getAppToken reaches here: after the range check it is the one
                // code left.
                default:
                    String token = getAppToken(data.readString());
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
            }
        }

        /**
         * Writes a flag int (0 for null, 1 otherwise) and then the token body, the same layout the
         * authorize cases read on the way in.
         */
        static void writeToken(Parcel parcel, AuthToken t) {
            if (t == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                t.writeToParcel(parcel, 0);
            }
        }
    }
}
