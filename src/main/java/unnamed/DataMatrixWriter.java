package unnamed;

import java.util.Map;

/**
 * Renders a Data Matrix code as a BitMatrix; the encoding itself is done by zxing's DataMatrixWriter.
 */
public final class DataMatrixWriter implements Writer {

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHint, ?> hints) {
		// Empty contents or a format other than DATA_MATRIX throw IllegalArgumentException.
		return new BitMatrix(new com.google.zxing.datamatrix.DataMatrixWriter().encode(contents,
				com.google.zxing.BarcodeFormat.valueOf(format.name()), width, height,
				QrCodeWriter.toZxingHints(hints)));
	}
}
