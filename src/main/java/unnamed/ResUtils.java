/*
 * Looks up a string resource by id through the given context's resources.
 */
package unnamed;

import android.content.Context;

public final class ResUtils {
	public static String getString(Context context,int resid){
		return context.getResources().getString(resid);
	}
}
