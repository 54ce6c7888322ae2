/*
 * Stand-in for the code the Android build generates from IDsjUpgradeAidl.aidl, which the tree
 * does not hold: the interface the launcher's upgrader binds to (LauncherUpgradeService) to ask
 * which user is logged in. Written from its callers as the plain Java an .aidl with these three
 * methods generates: the interface, its Stub (the service side) and the Stub's Proxy (the client
 * side).
 */
package com.telvilix.upgrade.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDsjUpgradeAidl extends IInterface {

    String getLoginUser() throws RemoteException;

    String getReservedInfo() throws RemoteException;

    String getReservedData() throws RemoteException;

    abstract class Stub extends Binder implements IDsjUpgradeAidl {
        private static final String DESCRIPTOR = "com.telvilix.upgrade.aidl.IDsjUpgradeAidl";
        static final int TRANSACTION_getLoginUser = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getReservedInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getReservedData = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy to it.
         */
        public static IDsjUpgradeAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDsjUpgradeAidl) {
                return (IDsjUpgradeAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getLoginUser:
                    data.enforceInterface(DESCRIPTOR);
                    result = getLoginUser();
                    break;
                case TRANSACTION_getReservedInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = getReservedInfo();
                    break;
                case TRANSACTION_getReservedData:
                    data.enforceInterface(DESCRIPTOR);
                    result = getReservedData();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IDsjUpgradeAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getLoginUser() throws RemoteException {
                return call(TRANSACTION_getLoginUser);
            }

            @Override
            public String getReservedInfo() throws RemoteException {
                return call(TRANSACTION_getReservedInfo);
            }

            @Override
            public String getReservedData() throws RemoteException {
                return call(TRANSACTION_getReservedData);
            }

            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
