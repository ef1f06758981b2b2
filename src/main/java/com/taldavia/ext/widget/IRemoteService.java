/*
 * Binder interface through which a client edits a list of StatusBarItem entries held by a service
 * and registers IUpdateStatusBarCallback listeners. The service extends Stub and implements the
 * six methods. A client passes the binder it gets from binding to Stub.asInterface, which returns
 * the service object itself in the same process and a proxy otherwise. The proxy packs the
 * arguments into a Parcel, and the stub's onTransact unpacks them in the same order. Every proxy
 * call here is two-way: it waits for the service and rethrows an exception written into the reply.
 */
package com.taldavia.ext.widget;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taldavia.ext.model.StatusBarItem;

public interface IRemoteService extends IInterface {

    void addItem(StatusBarItem item) throws RemoteException;

    void registerCallback(IUpdateStatusBarCallback callback) throws RemoteException;

    void removeItem(int index) throws RemoteException;

    void setItem(int index, StatusBarItem item) throws RemoteException;

    void setItems(StatusBarItem[] items) throws RemoteException;

    void unregisterCallback(IUpdateStatusBarCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Each proxy call writes this as its interface token and each stub case checks it with
         * enforceInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.taldavia.ext.widget.IRemoteService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the method order; a process using a
         * different numbering would reach the wrong method.
         */
        static final int TRANSACTION_addItem = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeItem = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setItem = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setItems = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * attachInterface lets queryLocalInterface hand back this object to callers in the same
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteService asInterface(IBinder obj) {
            // A null binder gives a null interface.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: calls go straight to the object, with no parceling.
            if (iin != null && iin instanceof IRemoteService) {
                return (IRemoteService) iin;
            }
            // Another process: the binder is wrapped in a proxy that turns each call into a
            // transaction.
            return new RemoteServiceProxy(obj);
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
                case TRANSACTION_addItem: {
                    // enforceInterface reads the token and throws SecurityException when it does
                    // not match.
                    data.enforceInterface(DESCRIPTOR);
                    StatusBarItem item = null;
                    // A leading int flags presence: 0 means a null item, and any other value means
                    // a parcelled StatusBarItem follows.
                    if (0 != data.readInt()) {
                        item = StatusBarItem.CREATOR.createFromParcel(data);
                    }
                    this.addItem(item);
                    // Marks the reply as successful, so the proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface wraps the received binder as a callback proxy, or returns the
                    // local callback when the caller shares this process; a null binder gives
                    // null.
                    IUpdateStatusBarCallback callback = IUpdateStatusBarCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeItem: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    this.removeItem(index);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setItem: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order the proxy wrote: first the index, then the presence flag
                    // and the item.
                    int index = data.readInt();
                    StatusBarItem item = null;
                    if (0 != data.readInt()) {
                        item = StatusBarItem.CREATOR.createFromParcel(data);
                    }
                    this.setItem(index, item);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setItems: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray rebuilds what writeTypedArray wrote, each element with its
                    // own presence flag; a null array on the sending side arrives as null.
                    StatusBarItem[] items = data.createTypedArray(StatusBarItem.CREATOR);
                    this.setItems(items);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IUpdateStatusBarCallback callback = IUpdateStatusBarCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class RemoteServiceProxy implements IRemoteService {
            private IBinder remote;

            RemoteServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addItem(StatusBarItem item) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: the calling thread blocks until the
                    // service's onTransact returns.
                    remote.transact(TRANSACTION_addItem, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IUpdateStatusBarCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder crosses processes; the stub wraps it again on
                    // arrival.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeItem(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The index is sent as given; this side checks no range.
                    _data.writeInt(index);
                    remote.transact(TRANSACTION_removeItem, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setItem(int index, StatusBarItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setItem, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setItems(StatusBarItem[] items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // items may be null, and each element is written with its own presence flag.
                    _data.writeTypedArray(items, 0);
                    remote.transact(TRANSACTION_setItems, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IUpdateStatusBarCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same callback object yields the same binder, which lets the service
                    // match an unregister to an earlier register.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
