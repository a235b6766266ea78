package com.brireria.sharecode;

import java.math.BigInteger;

/**
 * The compact share code: a number written in base 24 with the digits CODE_CHARS (value 0 is 'G',
 * most significant digit first). A code for an entry packs
 * number = (entryId * AREA_RANGE + area) * TYPE_RANGE + entryType.
 */
public class NewShortenURL {
	public static final String CODE_CHARS = "GY4LIW7NAX6BFPM5HQSUJ9KV";
	public static final int AREA_RANGE = 1000;
	public static final int TYPE_RANGE = 10;

	public static String shortenURLenc(long entryId, long area, long entryType) {
		BigInteger n = BigInteger.valueOf(entryId).multiply(BigInteger.valueOf(AREA_RANGE)).add(BigInteger.valueOf(area))
				.multiply(BigInteger.valueOf(TYPE_RANGE)).add(BigInteger.valueOf(entryType));
		return encode(n);
	}

	/**
	 * Writes a non-negative number with CODE_CHARS.
	 */
	public static String encode(BigInteger n) {
		BigInteger radix = BigInteger.valueOf(CODE_CHARS.length());
		StringBuilder sb = new StringBuilder();
		do {
			BigInteger[] qr = n.divideAndRemainder(radix);
			sb.append(CODE_CHARS.charAt(qr[1].intValue()));
			n = qr[0];
		} while (n.signum() > 0);
		return sb.reverse().toString();
	}
}
