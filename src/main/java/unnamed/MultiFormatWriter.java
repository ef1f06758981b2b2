/*
 * Picks a concrete writer by barcode format and forwards the encode call to it with the same
 * arguments. Only QR_CODE and DATA_MATRIX are supported; any other format throws
 * IllegalArgumentException.
 */
package unnamed;

import java.util.Map;

/**
 * This class encodes a particular type of data (passed as a parameter) into a barcode.
 * 
 */
public final class MultiFormatWriter implements Writer {

	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		// Form without hints; null is forwarded as the hints map to the chosen writer.
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHint, ?> hints) throws WriterException {

		Writer writer;
		switch (format) {
			case QR_CODE:
				writer = new QrCodeWriter();
				break;
			case DATA_MATRIX:
				writer = new DataMatrixWriter();
				break;
			default:
				throw new IllegalArgumentException("No encoder available for format " + format);
		}
		return writer.encode(contents, format, width, height, hints);
	}

}
