package com.torririx.windbell.common.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
public class MD5 {

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
