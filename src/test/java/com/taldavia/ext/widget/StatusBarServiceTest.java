package com.taldavia.ext.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taldavia.ext.Host;
import com.taldavia.ext.model.StatusBarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Job 23: items given to RemoteService, from RemoteStatusBar or another app, reach StatusBarLayout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarServiceTest {

	private static StatusBarItem item(int id, String title) {
		StatusBarItem item = new StatusBarItem();
		item.setId(id);
		item.setTitle(title);
		return item;
	}

	@Test
	public void itemsSetChangedAndRemovedReachTheStatusBar() throws Exception {
		RemoteService service = Host.bind(RemoteService.class, IRemoteService.class.getName());
		Activity a = Robolectric.setupActivity(Activity.class);
		final StatusBarLayout layout = new StatusBarLayout(a);
		a.setContentView(layout);
		final RemoteStatusBar bar = new RemoteStatusBar(a, layout);
		bar.setConnectionListener(new RemoteStatusBar.ConnectionListener() {

			@Override
			public void onConnected() {
				bar.setItems(new StatusBarItem[] { item(11, "Wi-Fi"), item(12, "09:30"), item(13, "News") });
			}

			@Override
			public void onDisconnected() {
			}
		});
		bar.bindService();
		Host.settle(300);
		assertEquals(Arrays.asList("Wi-Fi", "09:30", "News"), Host.texts(layout).subList(0, 3));

		bar.updateItem(12, item(12, "09:31"));
		bar.removeItem(13);
		// another app on the box adds its item through the service
		IRemoteService.Stub.asInterface(service.onBind(new Intent(IRemoteService.class.getName())))
				.addItem(item(14, "Disk"));
		Host.settle(300);
		assertEquals(Arrays.asList("Wi-Fi", "09:31", "Disk"), Host.texts(layout).subList(0, 3));
		// an unknown id is ignored
		bar.removeItem(99);
		Host.settle(300);
		assertEquals(Arrays.asList("Wi-Fi", "09:31", "Disk"), Host.texts(layout).subList(0, 3));

		// an item changed to an icon alone and back to a title shows the title again
		StatusBarItem icon = item(12, null);
		icon.setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		bar.updateItem(12, icon);
		bar.updateItem(12, item(12, "09:32"));
		Host.settle(300);
		assertEquals(Arrays.asList("Wi-Fi", "09:32", "Disk"), Host.texts(layout).subList(0, 3));

		// once unbound, the bar gets no more of the service's pushes
		bar.unbindService();
		IRemoteService.Stub.asInterface(service.onBind(new Intent(IRemoteService.class.getName())))
				.addItem(item(15, "Mail"));
		Host.settle(300);
		assertFalse(Host.texts(layout).toString(), Host.texts(layout).contains("Mail"));
	}
}
