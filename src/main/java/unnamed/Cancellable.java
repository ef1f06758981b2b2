/*
 * Callback that BitmapUtils invokes when creating or decoding a bitmap runs out of memory.
 */
package unnamed;

public interface Cancellable {
	/**
	 * 当OOM时调用
	 */
	void onOutOfMemory();
}
