/*
 * Output stream that forwards close, flush and every write overload unchanged to a wrapped stream,
 * and leaves reset for subclasses to define. ByteArrayResettableStream defines it by emptying its
 * byte buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that delegates every call to a wrapped stream and lets
 * subclasses reset it.
 */
abstract class WrapperOutputStream extends OutputStream {

	protected OutputStream out;

	public WrapperOutputStream(OutputStream out) {

		super();

		// A null target is rejected at construction, so the forwarding methods never see a null
		// stream unless a subclass reassigns out.
		if (out == null) {

			throw new IllegalArgumentException("");
		}

		this.out = out;
	}

	abstract public void reset();

	@Override
	public void close() throws IOException {

		out.close();
	}

	@Override
	public void flush() throws IOException {

		out.flush();
	}

	@Override
	public void write(int oneByte) throws IOException {

		out.write(oneByte);
	}

	@Override
	public void write(byte[] buffer) throws IOException {

		out.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {

		out.write(buffer, offset, count);
	}
}
