/*
 * Handler bound to whatever Looper it is given; NetworkUtils builds one on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
	public MainHandler(Looper looper) {
		super(looper);

	}

}
