package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import java.util.Base64;

/**
 * Base64编码（MIME格式，每76个字符换行）
 */
public class Base64Util {

	/**
	 * Puts a line break every 76 characters, so callers needing one line must remove CR and LF.
	 */
	public static String encode(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	/**
	 * The MIME decoder skips line breaks and other characters outside the alphabet.
	 */
	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
