/*
 * Output stream over a ByteArrayOutputStream whose reset empties the buffered bytes so the stream
 * can be filled again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Wraps ByteArrayOutputStream
 * 
 */
class ByteArrayResettableStream extends WrapperOutputStream {

	public ByteArrayResettableStream(ByteArrayOutputStream out) {

		super(out);
	}

	/**
	 * The cast holds because the constructor accepts only a ByteArrayOutputStream and this class
	 * never reassigns out.
	 */
	@Override
	public void reset() {

		((ByteArrayOutputStream) out).reset();
	}

}
