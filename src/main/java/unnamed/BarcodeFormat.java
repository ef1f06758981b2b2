package unnamed;

/**
 * Formats MultiFormatWriter can encode; the names match zxing's BarcodeFormat.
 */
public enum BarcodeFormat {

	/** QR Code 2D barcode format. */
	QR_CODE,

	/** Data Matrix 2D barcode format. */
	DATA_MATRIX;
}
