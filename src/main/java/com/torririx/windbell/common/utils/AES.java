package com.torririx.windbell.common.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the server replies: AES/ECB/PKCS5Padding, the key's UTF-8 bytes zero-padded (or cut) to 16
 * bytes, cipher text in Base64 (NO_WRAP). HttpHelper decrypts with it; the stand-in server encrypts.
 */
public class AES {

	public static String Encrypt(String src, String key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** 解密失败（含src为null）返回null */
	public static String Decrypt(String src, String key) {
		try {
			byte[] in = Base64.decode(src.trim(), Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher;
	}
}
