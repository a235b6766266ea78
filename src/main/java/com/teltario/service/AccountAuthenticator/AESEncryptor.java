package com.teltario.service.AccountAuthenticator;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account password kept in AccountManager and accinfo: AES-128/GCM keyed by the
 * SHA-256 of the app package name, stored as Base64 of the 12-byte IV followed by the cipher
 * text. GCM makes a text that is not such an encryption (e.g. a plain password) fail to decrypt.
 */
public class AESEncryptor {
	private static final int IV_SIZE = 12;
	private final SecretKeySpec key;

	public static class DecryptInfo {
		public boolean isDecryptOk = false;
		public String decryptText = null;
		/** The text given to decryption. */
		public String encryptText = null;
	}

	public AESEncryptor(Context ctx) {
		byte[] k = new byte[16];
		try {
			System.arraycopy(MessageDigest.getInstance("SHA-256").digest(ctx.getPackageName().getBytes("UTF-8")), 0, k, 0, k.length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		key = new SecretKeySpec(k, "AES");
	}

	public String encryption(String text) {
		try {
			byte[] iv = new byte[IV_SIZE];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public DecryptInfo decryption(String text) {
		DecryptInfo rtn = new DecryptInfo();
		rtn.encryptText = text;
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_SIZE));
			rtn.decryptText = new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), "UTF-8");
			rtn.isDecryptOk = true;
		} catch (Exception e) {
			rtn.decryptText = null;
		}
		return rtn;
	}
}
