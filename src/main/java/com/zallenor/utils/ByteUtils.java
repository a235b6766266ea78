/*
 * Turns bytes into lower-case hex text, high digit first.
 */
package com.zallenor.utils;

public class ByteUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String getHexString(byte[] bytes) {
		char[] rtn = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops sign bits: byte -1 (0xff) >> 4 is -1, masked to 15, giving "ff".
			rtn[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			rtn[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(rtn);
	}
}
