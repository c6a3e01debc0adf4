package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import cn.gov.talviza.casp.sdk.h4a.sso.passport.PassportFilter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录状态，保存在HttpSession中
 */
public class PassportManager {
	private static final String USER_LOGIN_NAME = "passport.userLoginName";

	/**
	 * 登录
	 * 
	 * @param slidingTime 无操作多少分钟后登录失效，"0"时用容器的session超时
	 */
	public static void login(String userLoginName, HttpServletRequest request,
			HttpServletResponse response, String slidingTime) {
		// Creates a session when none exists.
		HttpSession session = request.getSession();
		session.setAttribute(USER_LOGIN_NAME, userLoginName);
		if (!"0".equals(slidingTime)) {
			// Minutes become seconds, so 20 gives 1200. Any value other than 0 must be an integer.
			session.setMaxInactiveInterval(Integer.parseInt(slidingTime) * 60);
		}
	}

	public static boolean isLogin(HttpServletRequest request, HttpServletResponse response) {
		// false avoids creating a session just to check it.
		HttpSession session = request.getSession(false);
		return session != null && session.getAttribute(USER_LOGIN_NAME) != null;
	}

	/**
	 * 登出，logoffAutoRedirect为true时重定向到logoffToDefaultUriString
	 */
	public static void logout(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		// isDirectLogOff is 1 only when logoffAutoRedirect is true. Otherwise nothing is written
		// to the response.
		if ("1".equals(PassportFilter.isDirectLogOff)) {
			response.sendRedirect(PassportFilter.logoffToDefaultUriString);
		}
	}
}
