package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.gov.talviza.casp.sdk.h4a.sso.passport.Ticket;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CommonHelperTest {

	@Test
	public void urlPatterns() {
		// One pair per pattern form: ';' list, trailing *, leading *, inner * and exact match. The
		// false cases show prefix, suffix and exact matches are anchored.
		assertTrue(CommonHelper.urlRoleCheck("/a/b.html", "/x;/a/*"));
		assertFalse(CommonHelper.urlRoleCheck("/b/a/", "/a/*"));
		assertTrue(CommonHelper.urlRoleCheck("/s/site.css", "*.css"));
		assertFalse(CommonHelper.urlRoleCheck("/s/site.css.map", "*.css"));
		assertTrue(CommonHelper.urlRoleCheck("/a/b/c.do", "/a/*.do"));
		assertFalse(CommonHelper.urlRoleCheck("/b/c.do", "/a/*.do"));
		assertTrue(CommonHelper.urlRoleCheck("/login", "/login"));
		assertFalse(CommonHelper.urlRoleCheck("/login/x", "/login"));
		assertFalse(CommonHelper.urlRoleCheck("/a", ""));
		assertFalse(CommonHelper.urlRoleCheck("", "/a/*"));
	}

	/** RSAKeyValue中某元素的值 */
	private static BigInteger element(String rsaKeyValue, String name) {
		// (?s) lets .* cross the line breaks the MIME encoder puts inside long values.
		String base64 = rsaKeyValue.replaceAll("(?s).*<" + name + ">(.*)</" + name + ">.*", "$1");
		// Signum 1 reads the bytes as unsigned, so a modulus with its leading zero dropped still
		// compares equal.
		return new BigInteger(1, Base64Util.decode(base64));
	}

	@Test
	public void exportsOneKeyPair() throws Exception {
		String pubKey = CommonHelper.getPubKey();
		RSAPublicKey publicKey = (RSAPublicKey) RSAEncryptor.keyMap.get("RSAPublicKey");
		// Both getPubKey forms must give identical text for the shared key pair.
		assertEquals(pubKey, CommonHelper.getPubKey(RSAEncryptor.keyMap));
		assertEquals(publicKey.getModulus(), element(pubKey, "Modulus"));
		assertEquals(publicKey.getPublicExponent(), element(pubKey, "Exponent"));
		assertEquals(((RSAPrivateKey) RSAEncryptor.keyMap.get("RSAPrivateKey")).getPrivateExponent(),
				element(CommonHelper.getPrivteKey(), "Exponent"));

		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DESEncryptor.KEY, "DES"));
		// Reverses getUrlPubKey: two URL decodes, then Base64, then DES with the shared KEY.
		String base64 = URLDecoder.decode(URLDecoder.decode(CommonHelper.getUrlPubKey(), "utf-8"), "utf-8");
		assertEquals(pubKey, new String(des.doFinal(Base64Util.decode(base64)), "UTF-8"));
	}

	@Test
	public void parsesTicketAndBrokenXml() {
		Ticket t = ParsTicketUtil.getTicketUtil("<Ticket><SID>s1</SID><IP>10.0.0.1</IP><SIT>2026</SIT><LN>alice</LN>"
				+ "<ABM>forms</ABM><IABM>mixed</IABM><MLM>m1</MLM></Ticket>");
		assertEquals("s1", t.getSid());
		assertEquals("10.0.0.1", t.getIp());
		assertEquals("2026", t.getSit());
		assertEquals("alice", t.getLn());
		assertEquals("forms", t.getAbm());
		assertEquals("mixed", t.getIabm());
		assertEquals("m1", t.getMlm());
		// XML that is not closed fails to parse and leaves every field null.
		assertNull(ParsTicketUtil.getTicketUtil("<ticket><sid>s1").getSid());
	}
}
