/*
 * Binder contract for a notification that carries no arguments. A client implements Stub to
 * receive onChanged, and the service side holds the object returned by asInterface.
 * Stub.onTransact decodes incoming transactions and the proxy's onChanged encodes outgoing ones,
 * so both must use the same descriptor and transaction code.
 */
package com.taldavia.ext.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCallback extends IInterface {
    void onChanged() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadCallback {
        private final static String DESCRIPTOR = "com.taldavia.ext.sys.IDownloadCallback";
        private final static int TRANSACTION_onChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Within the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling. Across processes a proxy wraps the raw binder instead.
            if (((iin != null) && (iin instanceof IDownloadCallback))) {
                return ((IDownloadCallback) iin);
            }
            return new DownloadCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onChanged: {
                    // Rejects parcels whose interface token does not match DESCRIPTOR, the token
                    // the proxy writes with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    this.onChanged();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class DownloadCallbackProxy implements IDownloadCallback {
            private IBinder remote;

            DownloadCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits until the receiver's onChanged
                    // returns. readException then rethrows any exception the remote side wrote.
                    remote.transact(TRANSACTION_onChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
