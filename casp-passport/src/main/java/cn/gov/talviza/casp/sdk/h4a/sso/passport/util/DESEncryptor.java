package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密，用于把公钥(apk)发给单点登录服务器<br>
 * DES/ECB/PKCS5Padding，密钥为KEY的8个字节，与单点登录服务器共享
 */
public class DESEncryptor {
	/**
	 * A DES key is 8 bytes; the test decrypts with this same KEY.
	 */
	static final byte[] KEY = "Casp@Sso".getBytes(StandardCharsets.US_ASCII);

	/**
	 * 加密文本的UTF-8字节
	 */
	public static byte[] desEncrypt(String text) throws Exception {
		// PKCS5 padding always adds 1 to 8 bytes, so 300 bytes of text give 304 and 296 also give
		// 304.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}
}
