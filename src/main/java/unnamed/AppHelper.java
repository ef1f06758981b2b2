/*
 * Backs PreferenceStore with the app's default SharedPreferences. The base constructor calls
 * readAll, which opens the preferences and returns every stored pair. Later, commit hands persist
 * the collected changes, which it writes through one editor and commits together.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public final class AppHelper extends PreferenceStore {
	/**
	 * Assigned only in readAll, which runs inside the super constructor. The field has no
	 * initializer, so the subclass's own field setup does not reset it afterwards.
	 */
	private SharedPreferences preferences;

	public AppHelper(Context context) {
		super(context);
	}

	@Override
	public boolean persist(Map<String, Entry> changes) {
		SharedPreferences.Editor pe = preferences.edit();
		for (Map.Entry<String, Entry> change : changes.entrySet()) {
			if (change.getValue().value == null
					|| change.getValue().state == ChangeState.DELETE) {
				pe.remove(change.getKey());
			} else {
				// A value of any type other than these five falls through every branch and is not
				// written.
				if (change.getValue().value instanceof String) {
					pe.putString(change.getKey(),
							(String) change.getValue().value);
				} else if (change.getValue().value instanceof Integer) {
					pe.putInt(change.getKey(),
							(Integer) change.getValue().value);
				} else if (change.getValue().value instanceof Long) {
					pe.putLong(change.getKey(), (Long) change.getValue().value);
				} else if (change.getValue().value instanceof Float) {
					pe.putFloat(change.getKey(),
							(Float) change.getValue().value);
				} else if (change.getValue().value instanceof Boolean) {
					pe.putBoolean(change.getKey(),
							(Boolean) change.getValue().value);
				}
			}
		}

		return pe.commit();
	}

	@Override
	public Map<String, Object> readAll() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return (Map<String, Object>) preferences.getAll();
	}
}
