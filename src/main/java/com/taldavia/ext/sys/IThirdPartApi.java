/*
 * Binder interface through which other apps look up installed games, read download progress,
 * subscribe to download changes and launch a game. ThrdPartApiService implements it.
 * Stub.onTransact reads the interface token and arguments of each transaction, calls the matching
 * method and writes the result. Parcelable results are preceded by a 1 or 0 presence flag.
 * Callbacks arrive as strong binders and are wrapped by IDownloadCallback.Stub.asInterface, so the
 * service can call back into the registering process.
 */
package com.taldavia.ext.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThirdPartApi extends IInterface {

    LocalPackage getLocalPackage(String id);

    void registerCallback(IDownloadCallback callback, String subid);

    LocalDownloadStatus getDownloadStatus(String subid);

    void unregisterCallback(String id);

    boolean launchApp(String id);

    abstract class Stub extends Binder implements IThirdPartApi {
        private final static String DESCRIPTOR = "com.taldavia.ext.sys.IThirdPartApi";
        /**
         * The codes do not follow declaration order: getDownloadStatus is +1 and registerCallback
         * is +2. A caller must use these numbers rather than the order of the methods.
         */
        private final static int TRANSACTION_getLocalPackage = IBinder.FIRST_CALL_TRANSACTION;
        private final static int TRANSACTION_getDownloadStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        private final static int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        private final static int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        private final static int TRANSACTION_launchApp = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getLocalPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String id = data.readString();
                    LocalPackage _result = this.getLocalPackage(id);
                    reply.writeNoException();
                    // A 1 followed by the fields, or a lone 0 for null, lets the reader tell "no
                    // package" apart from a package whose fields are empty.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                        // LocalPackage.writeToParcel does not read the flags.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getDownloadStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String id = data.readString();
                    LocalDownloadStatus _result = this.getDownloadStatus(id);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller must write the callback binder before the id, matching this read
                    // order.
                    IDownloadCallback callback = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    String id = data.readString();
                    this.registerCallback(callback, id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String id = data.readString();
                    this.unregisterCallback(id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_launchApp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String id = data.readString();
                    boolean _result = this.launchApp(id);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }
}
