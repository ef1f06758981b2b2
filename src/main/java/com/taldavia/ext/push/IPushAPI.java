/*
 * Declares a binder interface with a single call, addPush, and a Stub that receives transactions,
 * unpacks the PushItemInfo argument and passes it to the implementing addPush.
 */
package com.taldavia.ext.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taldavia.ext.act.push.PushItemInfo;

public interface IPushAPI extends IInterface {

	public String addPush(PushItemInfo info);
	
	public static abstract class Stub extends Binder implements IPushAPI{

		public Stub() {
			// Registers the descriptor so that a same-process queryLocalInterface call returns
			// this object directly.
			this.attachInterface(this, "com.taldavia.ext.push.IPushAPI");
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch(code){
			case INTERFACE_TRANSACTION:
				reply.writeString("com.taldavia.ext.push.IPushAPI");
				return true;
			case 1:
			{
				data.enforceInterface("com.taldavia.ext.push.IPushAPI");
				PushItemInfo info;
				// A non-zero int flag means a parcelled PushItemInfo follows; zero means the
				// caller sent null.
				if (0 != data.readInt()) {
					info = PushItemInfo.CREATOR.createFromParcel(data);
				} else {
					info = null;
				}
				String result = addPush(info);
				// The exception header must come before the result, because the caller reads it
				// first.
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
	}
}
