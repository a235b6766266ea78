package net.obmevia.utility;

import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the account info that LoginActivity broadcasts and ShareCollectionActivity reads back:
 * AES-128/CBC/PKCS5, keyed by the MD5 of the broadcast action both sides name, as the random
 * 16-byte IV followed by the cipher text.
 */
public class SimpleAES {
	private static final String TAG = "SimpleAES";
	private static final String KEY_TEXT = "com.teltario.webstorage.id";

	/**
	 * Returns null when encryption fails.
	 */
	public static byte[] encodeFromString(String text) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return out;
		} catch (Exception e) {
			Log.e(TAG, "encodeFromString", e);
			return null;
		}
	}

	/**
	 * Returns null when the bytes are not a valid encoding.
	 */
	public static String decodeFromBytes(byte[] data) {
		try {
			byte[] iv = new byte[16];
			System.arraycopy(data, 0, iv, 0, iv.length);
			return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, iv.length, data.length - iv.length), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "decodeFromBytes", e);
			return null;
		}
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(KEY_TEXT.getBytes("UTF-8")), "AES"),
				new IvParameterSpec(iv));
		return cipher;
	}
}
