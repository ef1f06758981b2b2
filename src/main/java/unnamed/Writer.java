package unnamed;

import java.util.Map;

/**
 * The main interface for creating barcodes.
 * 
 */
public interface Writer {
	/**
	 * hints may be null, since MultiFormatWriter passes null.
	 */
	BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHint, ?> hints)
			throws WriterException;
}
