// Stand-in for the hidden framework interface android.content.pm.IPackageInstallObserver (absent from SDK 35).
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

	public void packageInstalled(String packageName, int returnCode) throws RemoteException;

	/**
	 * This stub has no static asInterface or Proxy, unlike the AIDL-generated framework Stub, so
	 * it can only be implemented, not called through.
	 */
	public static abstract class Stub extends Binder implements IPackageInstallObserver {

		private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

		static final int TRANSACTION_packageInstalled = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_packageInstalled:
				data.enforceInterface(DESCRIPTOR);
				packageInstalled(data.readString(), data.readInt());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
