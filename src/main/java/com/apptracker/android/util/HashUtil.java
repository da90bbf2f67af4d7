/*
 * Hex-encodes the MD5 digest as 32 lower-case characters, two per byte: byte 0x0a prints as 0a and
 * -1 prints as ff, so leading zeros are kept.
 */
package com.apptracker.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	/**
	 * @return the MD5 digest of the bytes, in lower-case hex
	 */
	public static String hash(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
