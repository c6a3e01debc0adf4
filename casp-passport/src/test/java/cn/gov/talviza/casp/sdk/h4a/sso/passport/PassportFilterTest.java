package cn.gov.talviza.casp.sdk.h4a.sso.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.gov.talviza.casp.config.ConfigPathUtil;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.Base64Util;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.CommonHelper;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.PassportManager;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.RSAEncryptor;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The filter and its static settings are shared by all tests, so no test may change configuration.
 */
public class PassportFilterTest {
	private static final PassportFilter filter = new PassportFilter();
	private MockHttpServletResponse response;

	@BeforeClass
	public static void init() throws Exception {
		String dir = ConfigPathUtil.getConfigPathUtil();
		new File(dir).mkdirs();
		write(dir + "h4a-config.xml", "<passport>" + add("appID", "app1") + add("appSlidingTime", "20")
				+ add("idAuthenticationMode", "Mixed") + add("paramT", "t") + add("defaultAuthenticationMode", "Forms")
				+ "</passport><url>" + add("logOffCallBackUrl", "/logoff") + add("logoffAutoRedirect", "true")
				+ add("logoffToDefaultUriString", "/app/public/") + "</url><defaultAuthenticationMode>"
				+ add("/public/*", "Anonymous") + add("/admin/*", "Windows") + "</defaultAuthenticationMode>");
		write(dir + "sdk-config.xml", "<url>" + add("authenticateUrl", "http://sso/login") + "</url>");
		// init reads these files, so they must be written first.
		filter.init(new MockFilterConfig());
	}

	private static String add(String key, String value) {
		return "<add key=\"" + key + "\" value=\"" + value + "\"/>";
	}

	private static void write(String file, String groups) throws Exception {
		String xml = "<configuration><passportSSO>" + groups + "</passportSSO></configuration>";
		Files.write(Paths.get(file), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Prefixes the context path /app, which the filter strips before checking patterns.
	 */
	private static MockHttpServletRequest request(String path) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + path);
		request.setContextPath("/app");
		return request;
	}

	/** 过滤请求，返回请求是否到达chain */
	private boolean pass(MockHttpServletRequest request) throws Exception {
		response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// MockFilterChain records a request only when it is called, so non-null means the request
		// passed through.
		return chain.getRequest() != null;
	}

	@Test
	public void protectedUrlRedirectsToSignOnWithItsMode() throws Exception {
		MockHttpServletRequest request = request("/admin/a.do");
		request.setQueryString("x=1");
		assertFalse(pass(request));
		// The mock request gives localhost, port 80 and 127.0.0.1. contextRoot always includes the
		// port, but the request URL leaves the default port out, so :80 appears only in lou. fc is
		// True because slidingTime is 20.
		assertEquals("http://sso/login?aid=app1&pm=Windows&apk=" + CommonHelper.getUrlPubKey() + "&t=t&lou="
				+ URLEncoder.encode("http://localhost:80/app/logoff", "utf-8") + "&ip=127.0.0.1&fciam=False&iam=Mixed&ru="
				+ URLEncoder.encode("http://localhost/app/admin/a.do?x=1", "utf-8") + "&fc=True&sid=" + PassportFilter.uuid,
				response.getRedirectedUrl());
		assertFalse(pass(request("/index.html")));
		assertTrue(response.getRedirectedUrl().startsWith("http://sso/login?aid=app1&pm=Forms&apk="));
	}

	@Test
	public void ticketSignsInTheSession() throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, (PublicKey) RSAEncryptor.keyMap.get("RSAPublicKey"));
		MockHttpServletRequest request = request("/index.html");
		// Encrypts with the filter's own public key. The line breaks in the MIME Base64 are
		// accepted by the decoder.
		request.addParameter("t", Base64Util.encode(cipher.doFinal("alice".getBytes(StandardCharsets.UTF_8))));
		// A request without the ticket is still redirected.
		assertFalse(pass(request("/other.html")));
		assertTrue(pass(request));
		HttpSession session = request.getSession();
		// The session holds only the login attribute, so the first name is that one.
		assertEquals("alice", session.getAttribute(session.getAttributeNames().nextElement()));
		// 20 minutes of sliding time gives 1200 seconds.
		assertEquals(20 * 60, session.getMaxInactiveInterval());
		// The session alone is enough for the next request.
		MockHttpServletRequest next = request("/index.html");
		next.setSession(session);
		assertTrue(pass(next));
	}

	@Test
	public void ticketThatDoesNotDecryptSignsNobodyIn() {
		MockHttpServletRequest request = request("/index.html");
		// A block that is not a valid encryption fails to decrypt.
		request.addParameter("t", Base64Util.encode(new byte[128]));
		assertThrows(IllegalArgumentException.class, () -> pass(request));
		// No session exists, because login is never reached when decryption throws.
		assertNull(request.getSession(false));
	}

	@Test
	public void anonymousUrlPassesWithoutSignIn() throws Exception {
		MockHttpServletRequest request = request("/public/index.html");
		assertTrue(pass(request));
		// Anonymous URLs pass without creating a session.
		assertNull(request.getSession(false));
	}

	@Test
	public void logoffCallbackEndsSessionAndRedirects() throws Exception {
		MockHttpServletRequest request = request("/logoff");
		// login only touches the session, so a null response works. 0 keeps the container timeout.
		PassportManager.login("alice", request, null, "0");
		MockHttpSession session = (MockHttpSession) request.getSession();
		// The log-off callback never reaches the chain; with logoffAutoRedirect true it redirects
		// to /app/public/.
		assertFalse(pass(request));
		assertTrue(session.isInvalid());
		assertEquals("/app/public/", response.getRedirectedUrl());
	}
}
