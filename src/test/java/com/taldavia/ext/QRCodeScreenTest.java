package com.taldavia.ext;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.act.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 19: QRCodeActivity shows the Base64 text of "topic_id", or of the data URI's host, as a code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScreenTest {

	private static String shown(Intent i) throws Exception {
		Activity a = Host.open(i.setClass(Host.app(), QRCodeActivity.class));
		return QRCodeTextViewTest.scan(a.findViewById(R.id.login_qrcode));
	}

	private static String b64(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void showsTheDecodedTextAsAReadableCode() throws Exception {
		Host.boot();
		assertEquals("http://api.service.example/login?t=42",
				shown(new Intent().putExtra("topic_id", b64("http://api.service.example/login?t=42"))));
		assertEquals("ticket-7", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("qr://" + b64("ticket-7")))));
		// an empty topic_id falls back to the host; with neither the view keeps its own text
		assertEquals("This is a Test", shown(new Intent().putExtra("topic_id", "")));
		// text that is not Base64 keeps the view's own text too
		assertEquals("This is a Test", shown(new Intent().putExtra("topic_id", "abcde")));
	}
}
