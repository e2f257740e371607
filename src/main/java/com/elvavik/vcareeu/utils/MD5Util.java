/*
 * Hashes a string to MD5 and returns it as 32 lower-case hex digits.
 */
package com.elvavik.vcareeu.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * The MD5 of origin's bytes in charsetname, as lower-case hex.
	 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetname));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x always gives two digits;
				// byte -1 becomes 255 and prints ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// An unknown charset name ends up here as an unchecked exception, so callers need no
			// try.
			throw new IllegalArgumentException(e);
		}
	}
}
