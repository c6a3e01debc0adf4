package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * SDK的RSA密钥对（1024位），用于解密单点登录服务器返回的ticket
 */
public class RSAEncryptor {
	/**
	 * Holds RSAPublicKey and RSAPrivateKey; null until genKeyPair runs.
	 */
	public static Map<String, Object> keyMap;

	/**
	 * 生成密钥对，只生成一次：此后发出的公钥与解密用的私钥始终配对
	 */
	public static synchronized void genKeyPair() throws Exception {
		if (keyMap != null) {
			return;
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("RSAPublicKey", keyPair.getPublic());
		map.put("RSAPrivateKey", keyPair.getPrivate());
		// The map is published only after both keys are in it.
		keyMap = map;
	}

	/**
	 * 用私钥解密（RSA PKCS#1 v1.5）
	 * 
	 * @throws IllegalArgumentException 无法解密时
	 */
	public static byte[] Dencrypt(byte[] encrypted) {
		try {
			// With a 1024-bit key the input is one 128-byte block, and PKCS#1 v1.5 padding leaves
			// at most 117 bytes of plain text.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// keyMap must already be set by genKeyPair.
			cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) keyMap.get("RSAPrivateKey"));
			return cipher.doFinal(encrypted);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("ticket does not decrypt", e);
		}
	}
}
