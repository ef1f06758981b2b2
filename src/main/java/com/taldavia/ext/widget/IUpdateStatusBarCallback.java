/*
 * Binder interface that the status-bar service uses to push item changes to a registered listener:
 * a removal at an index, a change at an index, a single-item update and a whole-array update. The
 * listener extends Stub and hands itself to IRemoteService.registerCallback, and the service calls
 * whatever asInterface gives back. The proxy sends every call one-way, so the stub writes nothing
 * into the reply.
 */
package com.taldavia.ext.widget;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taldavia.ext.model.StatusBarItem;

public interface IUpdateStatusBarCallback extends IInterface {

    void onItemRemoved(int index) throws RemoteException;

    void onItemChanged(int index, StatusBarItem item) throws RemoteException;

    void onItemUpdated(StatusBarItem item) throws RemoteException;

    void onItemsUpdated(StatusBarItem[] items) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateStatusBarCallback {
        /**
         * Each call's token must match this string, which differs from the IRemoteService
         * descriptor.
         */
        private static final String DESCRIPTOR = "com.taldavia.ext.widget.IUpdateStatusBarCallback";
        /**
         * Proxy and stub must share these codes, which follow the method order from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onItemRemoved = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onItemChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onItemUpdated = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onItemsUpdated = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * attachInterface lets a service in the same process get this object back from asInterface
         * and call it directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateStatusBarCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpdateStatusBarCallback) {
                return (IUpdateStatusBarCallback) iin;
            }
            return new UpdateStatusBarCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onItemRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    // No writeNoException here, since the proxy sends these calls one-way and
                    // reads no reply.
                    this.onItemRemoved(data.readInt());
                    return true;
                }
                case TRANSACTION_onItemChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    StatusBarItem item = null;
                    // A leading int flags presence: 0 gives a null item, and any other value means
                    // a parcelled StatusBarItem follows.
                    if (0 != data.readInt()) {
                        item = StatusBarItem.CREATOR.createFromParcel(data);
                    }
                    this.onItemChanged(index, item);
                    return true;
                }
                case TRANSACTION_onItemUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusBarItem item = null;
                    if (0 != data.readInt()) {
                        item = StatusBarItem.CREATOR.createFromParcel(data);
                    }
                    this.onItemUpdated(item);
                    return true;
                }
                case TRANSACTION_onItemsUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array written by the sender arrives as null.
                    this.onItemsUpdated(data.createTypedArray(StatusBarItem.CREATOR));
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // One-way calls: the service does not wait for the status bar.
        private static class UpdateStatusBarCallbackProxy implements IUpdateStatusBarCallback {
            private IBinder remote;

            UpdateStatusBarCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onItemRemoved(int index) throws RemoteException {
                // Only a request parcel is obtained, as no reply is read.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    // FLAG_ONEWAY returns without waiting for the listener and with no reply;
                    // one-way calls to the same binder are delivered in the order sent.
                    remote.transact(TRANSACTION_onItemRemoved, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onItemChanged(int index, StatusBarItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the index first and then the presence flag, the order in which the
                    // stub reads them.
                    _data.writeInt(index);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onItemChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onItemUpdated(StatusBarItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onItemUpdated, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onItemsUpdated(StatusBarItem[] items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each element carries its own presence flag, and a null array is written as
                    // null.
                    _data.writeTypedArray(items, 0);
                    remote.transact(TRANSACTION_onItemsUpdated, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
