/*
 * Mirrors a status bar list kept by a bound service into a local StatusBarLayout. Once the
 * connection is up, the instance registers its callback stub with the service. Every change the
 * service pushes (a full list, an added, changed or removed item) is packed into a Message and
 * replayed on the handler, so the layout is touched only from the handler's thread. The public
 * add, update, remove and setItems methods only forward requests, and do nothing while
 * disconnected. The layout changes when the service reports back. unbindService unregisters the
 * callback before releasing the connection.
 */
package com.taldavia.ext.widget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.taldavia.ext.model.StatusBarItem;

public class RemoteStatusBar {

	private Context context;

	private boolean bound;

	// 框架构件
	private IRemoteService remote = null;

	private StatusBarLayout layout;

	public RemoteStatusBar(Context context, StatusBarLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	private ConnectionListener listener;

	// 连接侦听
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remote = IRemoteService.Stub.asInterface(service);
			try {
				// Pushes can start only after this registration. A RemoteException is swallowed,
				// and the listener is still told it is connected.
				remote.registerCallback(callback);
			} catch (RemoteException e) {
			}

			if (listener != null) {
				listener.onConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With remote cleared, the forwarding methods are no-ops until a reconnect. bound
			// stays true, so unbindService still releases the connection.
			remote = null;
			if (listener != null) {
				listener.onDisconnected();
			}
		}
	};

	// Callbacks arrive on a binder thread; forward them to the main thread
	private IUpdateStatusBarCallback callback = new IUpdateStatusBarCallback.Stub() {

		@Override
		public void onItemRemoved(int index) throws RemoteException {
			Message msg = handler.obtainMessage();
			msg.what = REMOVE;
			// The index is boxed to Integer, and the REMOVE case unboxes it with a cast.
			msg.obj = index;
			handler.sendMessage(msg);
		}

		@Override
		public void onItemChanged(int index, StatusBarItem item)
				throws RemoteException {
			Message msg = handler.obtainMessage();
			msg.what = UPDATEITEM;
			// Index and item travel together in an Object[2], which the UPDATEITEM case unpacks in
			// the same order.
			msg.obj = new Object[] { index, item };
			handler.sendMessage(msg);
		}

		@Override
		public void onItemUpdated(StatusBarItem item) throws RemoteException {
			Message msg = handler.obtainMessage();
			msg.what = ADDITEM;
			msg.obj = item;
			handler.sendMessage(msg);
		}

		@Override
		public void onItemsUpdated(StatusBarItem[] items)
				throws RemoteException {
			Message msg = handler.obtainMessage();
			msg.what = INIT;
			msg.obj = items;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Each callback sends one code, and handleMessage casts msg.obj to the type that code carries.
	 * onItemUpdated sends ADDITEM, so a single pushed item goes to addItem. onItemsUpdated sends
	 * INIT, which hands the whole array to addItems.
	 */
	private static final int INIT = 1;
	private static final int ADDITEM = 2;
	private static final int UPDATEITEM = 3;
	private static final int REMOVE = 4;

	/**
	 * The no-argument Handler attaches to the Looper of the thread that constructs this object.
	 * RemoteStatusBar must therefore be created on a Looper thread, normally the UI thread, for
	 * the layout calls to run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				layout.addItems((StatusBarItem[]) msg.obj);
				break;
			case ADDITEM:
				layout.addItem((StatusBarItem) msg.obj);
				break;
			case UPDATEITEM:
				Object[] obj = (Object[]) msg.obj;
				layout.updateItem((Integer) obj[0], (StatusBarItem) obj[1]);
				break;
			case REMOVE:
				int index = (Integer) (msg.obj);
				layout.removeItem(index);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Asks the service to remove the item whose order is this index.
	 */
	public void removeItem(int index) {
		if (remote != null) {
			try {
				remote.removeItem(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As with the other forwarders, the layout is not changed here. It changes when the service
	 * answers through onItemChanged.
	 */
	public void updateItem(int index, StatusBarItem item) {
		if (remote != null) {
			try {
				remote.setItem(index, item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void addItem(StatusBarItem item) {
		if (remote != null) {
			try {
				remote.addItem(item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void setItems(StatusBarItem[] items) {
		if (remote != null) {
			try {
				remote.setItems(items);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public interface ConnectionListener {
		void onConnected();

		void onDisconnected();
	}

	public boolean bindService() {
		// The intent names the service by its action string, in this app's package (an
		// implicit service intent is refused).
		bound = context.bindService(
				new Intent(IRemoteService.class.getName()).setPackage(context.getPackageName()), connection, Context.BIND_AUTO_CREATE);
		// A false result leaves bound false, so a later unbindService does nothing.
		return bound;
	}

	public void unbindService() {
		// The bound flag keeps a second unbind, or an unbind after a failed bind, from reaching
		// unbindService. The callback leaves the service's list first, so no more pushes arrive.
		if (bound) {
			if (remote != null) {
				try {
					remote.unregisterCallback(callback);
				} catch (RemoteException e) {
				}
			}
			context.unbindService(connection);
			bound = false;
		}
	}
}
