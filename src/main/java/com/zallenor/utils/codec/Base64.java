package com.zallenor.utils.codec;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public class Base64 {

	public static byte[] encodeToByte(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Encodes the UTF-8 bytes of text.
	 */
	public static String encodeToBase64String(String text) {
		try {
			return new String(encodeToByte(text.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
