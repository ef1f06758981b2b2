package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.act.UpdateWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Job 22: UpdateWindow hands the APK of "uri" to the installer on Update and closes on Cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateDialogTest {

	private static Activity open(String uri) {
		return Host.open(new Intent(Host.app(), UpdateWindow.class).putExtra("uri", uri));
	}

	@Test
	public void updateHandsApkToInstallerCancelCloses() throws Exception {
		Host.boot();
		Activity a = open("/sdcard/hall/update.apk");
		// The window shows the prompt and then the two button labels, in layout order.
		assertEquals("[发现新版本，是否更新？, 更新, 取消]", Host.texts(a.getWindow().getDecorView()).toString());
		a.findViewById(R.id.update).performClick();
		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
		assertEquals("application/vnd.android.package-archive", started.get(0).getType());
		assertEquals("file:///sdcard/hall/update.apk", started.get(0).getDataString());
		Activity b = open("http://api.service.example/apk/hall.apk");
		b.findViewById(R.id.update).performClick();
		// get(0) is b's intent, because the startedActivities call above cleared a's.
		assertEquals("http://api.service.example/apk/hall.apk", Host.startedActivities().get(0).getDataString());
		assertTrue(a.isFinishing() && b.isFinishing());

		Activity c = open("/sdcard/hall/update.apk");
		c.findViewById(R.id.cancel).performClick();
		assertTrue(c.isFinishing());
		// Cancel starts nothing, so the list, cleared after b, is still empty.
		assertTrue(Host.startedActivities().isEmpty());
	}
}
