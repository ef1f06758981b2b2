package unnamed;

import android.content.Context;

/**
 * The application context and its preference store, set up once by the Application.
 */
public final class AppContext {

	private static Context appContext;

	private static AppHelper helper;

	public static void init(Context context) {
		appContext = context;
		helper = new AppHelper(appContext);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static AppHelper getHelper() {
		return helper;
	}
}
