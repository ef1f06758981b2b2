/*
 * Binder interface through which other apps query and store the account held by ExConnectService.
 * A server extends Stub, whose onTransact turns each transaction code back into a method call and
 * writes the result to the reply. A client passes a remote IBinder to asInterface and gets an
 * ExConnApiProxy, which writes the interface token and arguments, transacts and reads the reply.
 * Proxy and stub must agree on the descriptor, the codes, and the order in which strings are
 * written and read.
 */
package com.taldavia.ext.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IExConnApi extends IInterface {

    String getSuid() throws RemoteException;

    void saveAccount(String json) throws RemoteException;

    String getLoginStatus() throws RemoteException;

    abstract class Stub extends Binder implements IExConnApi {
        private static final java.lang.String DESCRIPTOR = "com.taldavia.ext.sys.IExConnApi";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION. The proxy and onTransact share these
         * constants, so renumbering breaks callers built against the old numbers.
         */
        static final int TRANSACTION_getSuid = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_saveAccount = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getLoginStatus = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local Stub itself when the binder lives in this
         * process. Otherwise it returns a proxy that marshals each call.
         */
        public static com.taldavia.ext.sys.IExConnApi asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.taldavia.ext.sys.IExConnApi))) {
                return ((com.taldavia.ext.sys.IExConnApi) iin);
            }
            return new ExConnApiProxy(obj);
        }

        /**
         * The Stub is its own binder, which is what ExConnectService.onBind hands out.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSuid: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getSuid();
                    reply.writeNoException();
                    // writeNoException comes before the result because the proxy calls
                    // readException first and only then readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_saveAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // A null string written by the proxy reads back as null here, and
                    // ExConnectService.saveAccount then ignores it.
                    _arg0 = data.readString();
                    this.saveAccount(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLoginStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String result = this.getLoginStatus();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Unlisted codes go to Binder.onTransact, which handles the system codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ExConnApiProxy implements IExConnApi {
            private IBinder remote;

            ExConnApiProxy(IBinder remote) {
                this.remote = remote;

            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSuid() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSuid, _data, _reply, 0);
                    _reply.readException();
                    // A null returned by the server's getSuid reads back here as null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void saveAccount(String json) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The json string is the only argument, and it is read back by the stub's
                    // single readString.
                    _data.writeString(json);
                    remote.transact(TRANSACTION_saveAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getLoginStatus() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
