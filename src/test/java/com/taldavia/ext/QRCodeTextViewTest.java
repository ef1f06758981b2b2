package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.EnumMap;
import java.util.Map;

/** Both QRCodeTextViews (pay screen and QR screen) draw a code that reads back as their text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTextViewTest {

	/** What a phone reads from the view as drawn in its window (over what lies behind it). */
	static String scan(View v) throws Exception {
		View root = v.getRootView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), hints).getText();
	}

	private static void show(Activity a, View v) {
		FrameLayout frame = new FrameLayout(a);
		frame.setBackgroundColor(Color.WHITE);
		frame.setPadding(20, 20, 20, 20);
		frame.addView(v, new FrameLayout.LayoutParams(300, 300));
		a.setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bothViewsDrawTheirTextAndFailOnEmptyText() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		com.pay.library.widget.QRCodeTextView pay = new com.pay.library.widget.QRCodeTextView(a);
		show(a, pay);
		pay.setText("http://api.service.example/pay/qrpay.do?sessionId=ab12&suid=7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://api.service.example/pay/qrpay.do?sessionId=ab12&suid=7", scan(pay));

		com.taldavia.ext.widget.QRCodeTextView login = new com.taldavia.ext.widget.QRCodeTextView(a);
		show(a, login);
		login.setText("hallgame://1001");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hallgame://1001", scan(login));
		// the code keeps its light modules on a dark background
		((View) login.getParent()).setBackgroundColor(Color.BLACK);
		assertEquals("hallgame://1001", scan(login));

		// the encoder refuses empty text with an unchecked exception, which the views let through
		// on the main looper; no caller passes an empty text
		try {
			pay.setText("");
			shadowOf(Looper.getMainLooper()).idle();
			fail("pay view drew an empty text");
		} catch (IllegalArgumentException expected) {
		}
		try {
			login.setText("");
			shadowOf(Looper.getMainLooper()).idle();
			fail("QR screen view drew an empty text");
		} catch (IllegalArgumentException expected) {
		}
	}
}
