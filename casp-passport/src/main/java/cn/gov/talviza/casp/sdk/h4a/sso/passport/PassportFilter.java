/*
 * Guards each request behind the passport single sign-on service. init creates a per-start session
 * id and the RSA key pair, and loads all settings into the static fields below, so doFilter
 * depends on init having run first. doFilter takes one of four paths. The log-off callback path
 * logs the user out, and anonymous patterns pass straight through. A request carrying the ticket
 * parameter is decrypted and logged in. Any other request passes only if PassportManager reports a
 * login, and is otherwise redirected to the authentication service.
 */
package cn.gov.talviza.casp.sdk.h4a.sso.passport;

import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.CommonHelper;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.PassportManager;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.util.RSAEncryptor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * servlet过滤器<br>
 * 验证用户是否登陆单点
 */
public class PassportFilter implements Filter {
	
	/**
	 * These settings are static, so every instance of this filter shares them and the last init to
	 * run sets them.
	 */
	public static String appId;
	/**
	 * Must hold an integer string: doFilter parses it to choose the fc flag, and it is passed to
	 * PassportManager.login.
	 */
	public static String slidingTime;
	public static String idMode;
	public static String authenticateUrl;
	public static String logOffUrl;
	public static String isDirectLogOff;//登出后是否自动重定向(0.否,1.是)
	public static String logOffCallBackUrl;
	public static String daMode;
	public static String uuid;
	public static String formsAuthentication;
	public static String windowsAuthentication;
	public static String windowsAndFormsAuthentication;
	public static String icCardAuthentication;
	public static String anonymousAuthentication;
	public static String logoffToDefaultUriString;
	/**
	 * Maps each non-anonymous URL pattern to its authentication mode.
	 */
	public static Hashtable verifyurl;
	/**
	 * Name of the request parameter that carries the ticket; it is also sent to the service as t.
	 */
	public static String paramT;
	
	
	public void destroy() {
		
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String requestUrl= httpRequest.getRequestURI();
		String wholeUrl=httpRequest.getRequestURL().toString();
		if(httpRequest.getQueryString()!=null){
			   wholeUrl=wholeUrl+"?"+httpRequest.getQueryString();
		}

		// Every character in this set is removed, so "/app/a b;c" becomes "/app/abc"; all
		// comparisons below use the stripped forms.
		String regex ="<>;{};'\"\n\r ";
		requestUrl=requestUrl.replaceAll("["+regex+"]*","");
		wholeUrl=wholeUrl.replaceAll("["+regex+"]*","");

		String contextPath= httpRequest.getContextPath();
		String contextRoot=httpRequest.getScheme().replaceAll("["+regex+"]*","")+"://"+httpRequest.getServerName()+":"+
				httpRequest.getServerPort()+contextPath;
		if(requestUrl!=null&&requestUrl.equals(contextPath+logOffCallBackUrl)) {
			PassportManager.logout(httpRequest, httpResponse);
		}else if(CommonHelper.urlRoleCheck(requestUrl.substring(contextPath.length()), anonymousAuthentication)){
			filterChain.doFilter(request, response);
		}else{
			if(httpRequest.getParameter(paramT)!=null){
				String ticket = httpRequest.getParameter(paramT);
				String userLoginName=CommonHelper.decryptTicket(ticket);
				PassportManager.login(userLoginName, httpRequest, httpResponse,slidingTime);
				filterChain.doFilter(request, response);
			}
			else{
				if(!PassportManager.isLogin(httpRequest, httpResponse)){
					String jumptourl=authenticateUrl;
					String fc="False";
					// Any non-zero slidingTime sends fc=True; a non-numeric value makes parseInt
					// throw.
					if(Integer.parseInt(slidingTime)!=0){
						fc="True";
					}

					// A mode configured for a matching URL pattern overrides the default mode.
					String mode=CommonHelper.urlRoleCheck(requestUrl.substring(contextPath.length()));
					String defaultMode=daMode;
					if(mode!=null){
						defaultMode=mode;
					}
					// The full original URL goes as ru and the log-off callback as lou, both
					// URL-encoded so their own query strings stay intact.
					jumptourl=authenticateUrl+"?aid="+appId+"&pm="+defaultMode+"&apk="+
						CommonHelper.getUrlPubKey()+"&t="+paramT+"&lou="+
						URLEncoder.encode(contextRoot+logOffCallBackUrl,"utf-8") + "&ip="+httpRequest.getRemoteAddr().replaceAll("["+regex+"]*","")+"&fciam=False&iam="+idMode+"&ru="+
						URLEncoder.encode(wholeUrl,"utf-8")+"&fc="+fc+"&sid="+uuid;
					httpResponse.sendRedirect(jumptourl);
				}
				else{
					filterChain.doFilter(request, response);
				}
			}
		}

	}
	public void init(FilterConfig filterConfig) throws ServletException {
		// A new id is made on each init and sent as sid with every redirect.
		uuid=UUID.randomUUID().toString();
		try {
			RSAEncryptor.genKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A config failure becomes a ServletException, so the filter does not start with unset
		// settings.
		try {
			CommonHelper.parsePassPortXml();
		} catch (Exception e) {
			throw new ServletException(e);
		}		
	}

}
