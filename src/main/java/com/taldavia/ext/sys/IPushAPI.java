/*
 * Receiving side of a binder interface that delivers one JSON string per call to onPush. A
 * caller's parcel must hold the interface token followed by the string, sent with transaction code
 * 1.
 */
package com.taldavia.ext.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPushAPI extends IInterface {

    void onPush(String json);

    abstract class Stub extends Binder implements IPushAPI {
        private final static String DESCRIPTOR = "com.taldavia.ext.sys.IPushAPI";
        /**
         * The value 1 equals IBinder.FIRST_CALL_TRANSACTION, so it lies in the range of user
         * transaction codes.
         */
        private final static int TRANSACTION_ACTIVE = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ACTIVE: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string is whatever the caller wrote and may be null.
                    java.lang.String json = data.readString();
                    this.onPush(json);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }
}
