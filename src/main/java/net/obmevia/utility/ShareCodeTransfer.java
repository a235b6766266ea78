package net.obmevia.utility;

import com.brireria.sharecode.NewShortenURL;

import java.math.BigInteger;

/**
 * Converts the keypad form of a compact share code to its letter form. The keypad form writes the
 * same number in base 12 with the digits "0123456789*#", for entry on a 12-key pad.
 */
public class ShareCodeTransfer {
	private static final String SB12_CHARS = "0123456789*#";

	/**
	 * Callers pass only text matching ^[0-9*#]+$; any other character throws
	 * IllegalArgumentException.
	 */
	public String sb12ToSb65(String sb12) {
		BigInteger radix = BigInteger.valueOf(SB12_CHARS.length());
		BigInteger n = BigInteger.ZERO;
		for (int i = 0; i < sb12.length(); i++) {
			int digit = SB12_CHARS.indexOf(sb12.charAt(i));
			if (digit < 0)
				throw new IllegalArgumentException("not a keypad share code: " + sb12);
			n = n.multiply(radix).add(BigInteger.valueOf(digit));
		}
		return NewShortenURL.encode(n);
	}
}
