/*
 * Checked exception thrown by Writer.encode for encoding failures, carrying an optional message or
 * cause.
 */
package unnamed;

public final class WriterException extends Exception {
	public WriterException() {
		super();
	}

	public WriterException(String message) {
		super(message);
	}

	public WriterException(Throwable cause) {
		super(cause);
	}
}
