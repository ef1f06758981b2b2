/*
 * Keeps key-value settings in memory and tracks a change state per key, so that commit writes only
 * what changed. The constructor loads stored pairs through the subclass's readAll and marks them
 * unchanged. Puts mark entries CHANGE, and remove moves an entry to a separate map marked DELETE.
 * commit gathers both kinds and passes them to the subclass's persist, resetting them only after
 * persist reports success.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现将参数持久化
 */
public abstract class PreferenceStore {
	private ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	private ConcurrentHashMap<String, Entry> removedEntries = new ConcurrentHashMap<String, Entry>();

	protected Context context;

	public PreferenceStore(Context context) {
		this.context = context;
		// Runs readAll before any subclass field initializers, so inside readAll a subclass cannot
		// rely on its own fields being set up.
		loadFromSource();
	}

	private Entry putEntry(String key, Object value) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("key is null");
		}

		Entry entry = entries.get(key);
		if (entry == null) {
			// Putting a key again after removing it cancels the pending deletion.
			if (removedEntries.containsKey(key)) {
				removedEntries.remove(key);
			}
			entry = new Entry(value, ChangeState.CHANGE);
			entries.put(key, entry);
		} else {
			entry.state = ChangeState.CHANGE;
			entry.value = value;
		}

		return entry;
	}

	/**
	 * 从源载入数据,返回是否成功载入<br>
	 * 载入的条目标记为["未变更"]
	 */
	private boolean loadFromSource() {
		boolean result = true;

		Map<String, Object> model = this.readAll();
		if (model.size() > 0) {
			for (Map.Entry<String, Object> me : model.entrySet()) {
				Entry entry = putEntry(me.getKey(), me.getValue());
				// putEntry marks the entry CHANGE, so this resets it; otherwise the first commit
				// would rewrite every loaded value.
				entry.state = ChangeState.NOCHANGE;
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 记录所有的变更项
	 */
	private Map<String, Entry> collectChanges() {
		HashMap<String, Entry> changes = new HashMap<String, Entry>();
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			if (entry.getValue().state == ChangeState.CHANGE) {
				changes.put(entry.getKey(), entry.getValue());
			}
		}

		// 加入删除项
		for (Map.Entry<String, Entry> entry : removedEntries.entrySet()) {
			// 如果被重添加一个相同key的值,则不用删除
			if (entries.containsKey(entry.getKey())) {
				// A key that was removed and then put again is dropped from the deletions; its
				// live entry carries the new value instead.
				removedEntries.remove(entry.getKey());
			} else {
				changes.put(entry.getKey(), entry.getValue());
			}
		}

		return changes;
	}

	public Object remove(String key) {
		Object old = null;
		if (entries.containsKey(key)) {
			Entry entry = entries.get(key);
			entries.remove(key);

			// The same Entry object is moved into removedEntries, and commit later matches it by
			// identity.
			entry.state = ChangeState.DELETE;
			removedEntries.put(key, entry);

			old = entry.value;
		}

		return old;
	}

	/**
	 * 获得条目
	 */
	@SuppressWarnings("unchecked")
	protected <T> T get(String key, Class<T> type, Object defaultValue) {
		Entry entry = entries.get(key);

		T value = null;
		if (entry != null) {
			// Unchecked cast: the stored object is returned as is, so getInt on a key holding a
			// Long throws ClassCastException at the caller.
			value = (T) entry.value;
		} else {
			value = (T) defaultValue;
		}

		return value;
	}

	public void putInt(String key, int value) {
		this.putEntry(key, value);
	}

	public void putLong(String key, long value) {
		this.putEntry(key, value);
	}

	public void putString(String key, String value) {
		this.putEntry(key, value);
	}

	/**
	 * 数据提交<br>
	 * 只需要最后调用一次即可，不需要每次调用put之后也调用
	 * 
	 * @return 成功返回true, 失败返回false
	 */
	public boolean commit() {
		Map<String, Entry> changes = collectChanges();
		// On failure nothing is reset, so the same changes are collected again at the next commit.
		boolean result = persist(changes);
		if (result) {
			// 清除变更状态
			for (Map.Entry<String, Entry> entry : changes.entrySet()) {
				entry.getValue().state = ChangeState.NOCHANGE;
				// Removes the deletion only if the map still holds this exact Entry, since Entry
				// does not override equals.
				removedEntries.remove(entry.getKey(), entry.getValue());
			}
		}

		return result;
	}

	protected abstract boolean persist(Map<String, Entry> changes);

	public int getInt(String key, int defaultValue) {
		return (Integer) get(key, Integer.class, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return (Long) get(key, Long.class, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return get(key, String.class, defaultValue);
	}

	protected abstract Map<String, Object> readAll();

	@Override
	protected void finalize() throws Throwable {
		int changeCount = 0;
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			if (entry.getValue().state == ChangeState.CHANGE) {
				changeCount++;
			}
		}
		// 仅提示
		if ((changeCount + removedEntries.size()) > 0) {
			Log.e("Preference", "Preference Modifity But Not Commit!");
		}
		super.finalize();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			sb.append(entry.getKey()).append("=")
					.append(entry.getValue().toString()).append("\n");
		}

		return sb.toString();
	}

	class Entry {
		public Entry(Object value, ChangeState state) {
			this.value = value;
			this.state = state;
		}

		Object value;
		ChangeState state;

		@Override
		public String toString() {
			return new StringBuilder().append(value.toString()).append(" ")
					.append(state.toString()).toString();
		}
	}

	enum ChangeState {
		NOCHANGE, CHANGE, DELETE;
	}

}
