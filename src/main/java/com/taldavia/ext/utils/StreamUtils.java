/*
 * Byte-level stream helpers: readStream copies an input stream one byte at a time until -1 and
 * decodes it with the platform default charset, and writeString writes and flushes a string's
 * default-charset bytes.
 */
package com.taldavia.ext.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static String readStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int b = 0;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
		} catch (IOException e) {
			// On an I/O error the bytes read so far are still returned.
			e.printStackTrace();
		}
		return out.toString();
	}
	
	public static boolean writeString(OutputStream out, String str) {
		try {
			out.write(str.getBytes());
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// False reports the failure; neither method closes the stream it was given.
			return false;
		}
		return true;
	}
	
}
