/*
 * Builds disk-cache file names for Universal Image Loader by MD5-hashing a URI and writing the
 * absolute value of the hash in base 36. For resized-photo URLs only the last path segment is
 * hashed, so different variants of the same file id share one cache name.
 */
package com.brireria.webstorage.util;

import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.L;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UilMd5FileNameGenerator implements FileNameGenerator {

    private static final int RADIX = 36;
    private static final String HASH_ALGORITHM = "MD5";

	@Override
	public String generate(String imageUri) {
		byte[] md5 = null;
		String currentHash = null;
		// For ".../webrelay/getresizedphoto/a/b/12345?w=200", getPath drops the query and the last
		// segment "12345" is hashed.
		if(imageUri.contains("/webrelay/getresizedphoto/")) {
			Uri uri = Uri.parse(imageUri);
			String path = uri.getPath();
			String fileId = path.substring(path.lastIndexOf("/") + 1, path.length());
			md5 = getMD5(fileId.getBytes());
			// The digest is read as a signed big-endian number, and abs keeps the name free of a
			// minus sign.
			BigInteger bi = new BigInteger(md5).abs();
			currentHash = bi.toString(RADIX);
		} else {
			md5 = getMD5(imageUri.getBytes());
			BigInteger bi = new BigInteger(md5).abs();
			currentHash = bi.toString(RADIX);
		}
		return currentHash;
	}
	
	/**
	 * Returns null when the MD5 algorithm is unavailable after logging the error. The input bytes
	 * come from getBytes, which uses the platform default charset.
	 */
	private byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            L.e(e);
        }
        return hash;
    }
}
