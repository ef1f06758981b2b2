package unnamed;

import com.google.zxing.EncodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders a QR Code as a BitMatrix; the encoding itself is done by zxing's QRCodeWriter.
 */
public final class QrCodeWriter implements Writer {

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHint, ?> hints) throws WriterException {
		// Empty contents or a format other than QR_CODE throw IllegalArgumentException.
		try {
			return new BitMatrix(new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
					com.google.zxing.BarcodeFormat.valueOf(format.name()), width, height, toZxingHints(hints)));
		} catch (com.google.zxing.WriterException e) {
			throw new WriterException(e);
		}
	}

	/**
	 * The hint keys carry zxing's names; null stays null.
	 */
	static Map<EncodeHintType, Object> toZxingHints(Map<EncodeHint, ?> hints) {
		if (hints == null) {
			return null;
		}
		Map<EncodeHintType, Object> result = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		for (Map.Entry<EncodeHint, ?> entry : hints.entrySet()) {
			result.put(EncodeHintType.valueOf(entry.getKey().name()), entry.getValue());
		}
		return result;
	}
}
