package com.taldavia.ext.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.taldavia.ext.model.StatusBarItem;

/**
 * Bound service that relays status bar item changes to every registered remote callback.
 */
public class RemoteService extends Service
{

    public RemoteService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    private static final String TAG;
    /**
     * All binder calls post to this one static handler, so broadcasts run one at a time and never
     * overlap a begin/finish broadcast pair.
     */
    private static final Handler dispatchHandler = new Handler() {

        @Override
        public void handleMessage(Message message)
        {
            switch(message.what)
            {
            case 1:
                {
                    // Codes: 1 replaces all items, 2 adds one, 3 sets one at an index, 4 removes
                    // one at an index.
                    int i1 = callbacks.beginBroadcast();
                    for(int j1 = 0; j1 < i1; j1++)
                    {
                        try
                        {
                            ((IUpdateStatusBarCallback)callbacks.getBroadcastItem(j1)).onItemsUpdated((StatusBarItem[])message.obj);
                        }
                        catch(RemoteException remoteexception3) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            case 2:
                {
                    int k = callbacks.beginBroadcast();
                    for(int l = 0; l < k; l++)
                    {
                        try
                        {
                            ((IUpdateStatusBarCallback)callbacks.getBroadcastItem(l)).onItemUpdated((StatusBarItem)message.obj);
                        }
                        catch(RemoteException remoteexception1) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            case 3:
                {
                    int i = callbacks.beginBroadcast();
                    for(int j = 0; j < i; j++)
                    {
                        try
                        {
                            Object aobj[] = (Object[])message.obj;
                            ((IUpdateStatusBarCallback)callbacks.getBroadcastItem(j)).onItemChanged(((Integer)aobj[0]).intValue(), (StatusBarItem)aobj[1]);
                        }
                        catch(RemoteException remoteexception) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            case 4:
                {
                    int k1 = callbacks.beginBroadcast();
                    for(int l1 = 0; l1 < k1; l1++)
                    {
                        try
                        {
                            int i2 = ((Integer)message.obj).intValue();
                            ((IUpdateStatusBarCallback)callbacks.getBroadcastItem(l1)).onItemRemoved(i2);
                        }
                        catch(RemoteException remoteexception2) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            default:
                super.handleMessage(message);
                break;
            }
        }

    };
    /**
     * Static, so every binding of the service shares one callback list; RemoteCallbackList drops
     * callbacks whose process dies.
     */
    private static RemoteCallbackList<IUpdateStatusBarCallback> callbacks = new RemoteCallbackList<IUpdateStatusBarCallback>();

    private final com.taldavia.ext.widget.IRemoteService.Stub binder = new com.taldavia.ext.widget.IRemoteService.Stub() {

        @Override
        public void addItem(StatusBarItem statusbaritem)
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 2;
            message.obj = statusbaritem;
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void registerCallback(IUpdateStatusBarCallback iupdatestatusbarcallback)
            throws RemoteException
        {
            if(iupdatestatusbarcallback != null)
                callbacks.register(iupdatestatusbarcallback);
        }

        @Override
        public void removeItem(int i)
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 4;
            message.obj = Integer.valueOf(i);
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void setItem(int i, StatusBarItem statusbaritem)
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 3;
            message.obj = (new Object[] {
                Integer.valueOf(i), statusbaritem
            });
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void setItems(StatusBarItem astatusbaritem[])
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 1;
            message.obj = astatusbaritem;
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void unregisterCallback(IUpdateStatusBarCallback iupdatestatusbarcallback)
            throws RemoteException
        {
            if(iupdatestatusbarcallback != null)
                callbacks.unregister(iupdatestatusbarcallback);
        }

    };

    static 
    {
        TAG = RemoteService.class.getSimpleName();
    }
}
