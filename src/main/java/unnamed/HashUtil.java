/*
 * Computes the MD5 digest of a byte array as a lowercase hex string. It returns null for null
 * input or when MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
	/**
	 * 取得字节数组的md5值
	 * 
	 * @return 当不能生成时返回null
	 */
	public static String md5Hex(byte[] bytes) {
		MessageDigest digest;
		try {
			if (bytes != null) {
				digest = MessageDigest.getInstance("MD5");
				digest.update(bytes);
				StringBuffer hashCode = new StringBuffer();
				for (byte b : digest.digest()) {
					int ib = b;
					// Maps the signed byte into 0-255, so -1 becomes 255.
					if (ib < 0) {
						ib += 256;
					}
					// Pads each byte to two digits, so 10 prints as 0a and the 16 digest bytes
					// give 32 characters.
					if (ib < 16) {
						hashCode.append("0");
					}
					hashCode.append(Integer.toHexString(ib));
				}
				return hashCode.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
