package com.taldavia.ext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as the tests start it: Robolectric makes a new application for every test in one JVM,
 * so the process-wide singletons of the previous test are dropped before HallApp sets them up.
 */
public class TestApp extends HallApp {

	private static final String[] SINGLETONS = {
			"com.taldavia.ext.model.LocalGameManager",
			"com.taldavia.ext.push.PushManager",
			"com.taldavia.ext.tracer.HallTvTracer",
			"com.taldavia.ext.tracer.EventTracer",
			"com.taldavia.ext.download.DownloadInstaller",
			"com.taldavia.ext.download.DownloadTaskManager",
			"unnamed.ImageManager",
			"unnamed.PushManager" };

	@Override
	public void onCreate() {
		for (String name : SINGLETONS) {
			try {
				Class<?> cls = Class.forName(name);
				for (Field f : cls.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		initGraphics();
		super.onCreate();
	}

	/**
	 * The native graphics runtime looks up its buffer classes once, from whichever thread uses it
	 * first; that is done here, on the main thread, before the image threads start.
	 */
	static void initGraphics() {
		java.nio.Buffer[] buffers = { java.nio.ByteBuffer.allocate(4), java.nio.CharBuffer.allocate(1),
				java.nio.ShortBuffer.allocate(1), java.nio.IntBuffer.allocate(1), java.nio.LongBuffer.allocate(1),
				java.nio.FloatBuffer.allocate(1), java.nio.DoubleBuffer.allocate(1) };
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
		b.copyPixelsToBuffer(buffers[0]);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
	}
}
