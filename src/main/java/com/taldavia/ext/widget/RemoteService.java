/*
 * Bound service that relays status bar item updates from remote callers to every registered client
 * callback. Each binder method packs its arguments into a Message on a static handler. It uses
 * code 1 for a full item list, 2 for an added item, 3 for an index plus item and 4 for a removed
 * index. The handler then broadcasts the matching callback method to each registered client. No
 * item state is kept here, so a client that registers late sees only later updates; the callback
 * list and handler are static and shared by all instances.
 */
package com.taldavia.ext.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.taldavia.ext.model.StatusBarItem;

public class RemoteService extends Service
{

    public RemoteService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind returns the same binder instance.
        return binder;
    }

    private static final String TAG;
    /**
     * Created with no looper argument, the handler binds to the looper of the thread that
     * initializes this class. Binder calls from any thread are funneled onto it, so broadcasts run
     * one at a time and each beginBroadcast is closed by finishBroadcast before the next one
     * starts.
     */
    private static final Handler dispatchHandler = new Handler() {

        @Override
        public void handleMessage(Message message)
        {
            switch(message.what)
            {
            case 1:
                {
                    // beginBroadcast snapshots the registered callbacks and returns their count. A
                    // RemoteException from one client, such as a dead process, is ignored so the
                    // rest still get the update.
                    int count = callbacks.beginBroadcast();
                    for(int i = 0; i < count; i++)
                    {
                        try
                        {
                            callbacks.getBroadcastItem(i).onItemsUpdated((StatusBarItem[])message.obj);
                        }
                        catch(RemoteException e) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            case 2:
                {
                    int count = callbacks.beginBroadcast();
                    for(int i = 0; i < count; i++)
                    {
                        try
                        {
                            callbacks.getBroadcastItem(i).onItemUpdated((StatusBarItem)message.obj);
                        }
                        catch(RemoteException e) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            case 3:
                {
                    int count = callbacks.beginBroadcast();
                    for(int i = 0; i < count; i++)
                    {
                        try
                        {
                            // args holds the Integer index at position 0 and the item at position
                            // 1, as packed by setItem.
                            Object args[] = (Object[])message.obj;
                            callbacks.getBroadcastItem(i).onItemChanged(((Integer)args[0]).intValue(), (StatusBarItem)args[1]);
                        }
                        catch(RemoteException e) { }
                    }

                    callbacks.finishBroadcast();
                    break;
                }
            case 4:
                {
                    int count = callbacks.beginBroadcast();
                    for(int i = 0; i < count; i++)
                    {
                        try
                        {
                            int index = ((Integer)message.obj).intValue();
                            callbacks.getBroadcastItem(i).onItemRemoved(index);
                        }
                        catch(RemoteException e) { }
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
     * RemoteCallbackList drops a callback whose process dies, so clients that vanish without
     * unregistering stop receiving broadcasts.
     */
    private static RemoteCallbackList<IUpdateStatusBarCallback> callbacks = new RemoteCallbackList<IUpdateStatusBarCallback>();

    private final com.taldavia.ext.widget.IRemoteService.Stub binder = new com.taldavia.ext.widget.IRemoteService.Stub() {

        @Override
        public void addItem(StatusBarItem item)
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            // Reaches clients as onItemUpdated.
            message.what = 2;
            message.obj = item;
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void registerCallback(IUpdateStatusBarCallback callback)
            throws RemoteException
        {
            // Null callbacks are ignored.
            if(callback != null)
                callbacks.register(callback);
        }

        @Override
        public void removeItem(int index)
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 4;
            // The index is boxed because Message.obj holds an object.
            message.obj = Integer.valueOf(index);
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void setItem(int index, StatusBarItem item)
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 3;
            // Index and item travel together in one Object array, which the handler's case 3
            // unpacks.
            message.obj = (new Object[] {
                Integer.valueOf(index), item
            });
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void setItems(StatusBarItem items[])
            throws RemoteException
        {
            Message message = dispatchHandler.obtainMessage();
            message.what = 1;
            message.obj = items;
            dispatchHandler.sendMessage(message);
        }

        @Override
        public void unregisterCallback(IUpdateStatusBarCallback callback)
            throws RemoteException
        {
            // Null callbacks are ignored.
            if(callback != null)
                callbacks.unregister(callback);
        }

    };

    static 
    {
        TAG = RemoteService.class.getSimpleName();
    }
}
