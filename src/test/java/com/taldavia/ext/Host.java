package com.taldavia.ext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the device's part that Robolectric leaves out: binds the app's own bound services, runs the
 * services that the app starts, sends the boot-time connectivity broadcast, resolves intents through
 * the manifest and presses keys with the focus search of a real window.
 */
public final class Host {

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates a service and hands its binder to the app's bindService of that action. */
	public static <T extends Service> T bind(Class<T> cls, String action) {
		ServiceController<T> c = Robolectric.buildService(cls, new Intent(action)).create();
		T service = c.get();
		ShadowApplication sa = shadowOf(app());
		sa.setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage(app().getPackageName()), new ComponentName(app(), cls),
				service.onBind(new Intent(action)));
		return service;
	}

	/** Starts what a device starts at boot: the status bar service and the connectivity broadcast. */
	public static void boot() {
		TestApp.initGraphics();
		bind(com.taldavia.ext.widget.RemoteService.class, "com.taldavia.ext.widget.IRemoteService");
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.setPackage(app().getPackageName()));
		settle(300);
	}

	/** Runs the services the app has asked to start, as the system would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			ResolveInfo ri = app().getPackageManager().resolveService(i, 0);
			if (ri == null) {
				continue;
			}
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(
						ri.serviceInfo.name);
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the main looper and the app's background threads run for about ms milliseconds. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity class that the manifest routes this intent to. */
	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> resolve(Intent intent) {
		ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
		if (ri == null) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T open(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) resolve(intent);
		if (cls == null) {
			throw new IllegalArgumentException("no activity for " + intent);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle(500);
		return c.get();
	}

	/**
	 * Presses a key as a window does: a key leaves touch mode, and a D-pad move that the screen
	 * does not take on the down event moves the focus before the up event is dispatched.
	 */
	public static void press(Activity a, int keyCode) {
		View root = a.getWindow().getDecorView();
		try {
			Object viewRoot = root.getViewRootImpl();
			java.lang.reflect.Method m = viewRoot.getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
			m.setAccessible(true);
			m.invoke(viewRoot, false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		int dir = direction(keyCode);
		if (!handled && dir != 0) {
			View focused = root.findFocus();
			View next = focused == null ? null : focused.focusSearch(dir);
			if (next != null) {
				next.requestFocus(dir);
			}
		}
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle(200);
	}

	private static int direction(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return View.FOCUS_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return View.FOCUS_RIGHT;
		case KeyEvent.KEYCODE_DPAD_UP:
			return View.FOCUS_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return View.FOCUS_DOWN;
		default:
			return 0;
		}
	}

	/** The texts of the shown text views, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Every intent the app has asked to start an activity with, oldest first. */
	public static List<Intent> startedActivities() {
		List<Intent> out = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
			out.add(0, i);
		}
		return out;
	}
}
