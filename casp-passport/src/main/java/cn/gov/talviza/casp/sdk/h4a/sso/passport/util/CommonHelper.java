/*
 * Supports the passport filter. It loads the SSO settings into PassportFilter's static fields,
 * matches request paths against semicolon-separated wildcard patterns, builds RSA key XML strings
 * from RSAEncryptor.keyMap, and decrypts tickets. parsePassPortXml must run before either
 * urlRoleCheck overload is used. The one-argument form reads PassportFilter.verifyurl, and the
 * filter passes the anonymous pattern string that parsePassPortXml fills. getUrlPubKey chains
 * getPubKey, DESEncryptor and Base64Util to produce the value sent as the apk redirect parameter.
 */
package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import cn.gov.talviza.casp.config.ConfigReader;
import cn.gov.talviza.casp.config.ConfigSdkReader;
import cn.gov.talviza.casp.config.entity.ConfigGroup;
import cn.gov.talviza.casp.config.entity.ConfigValue;
import cn.gov.talviza.casp.sdk.h4a.sso.passport.PassportFilter;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * passport util（内部使用）
 */
public class CommonHelper {
	private static final String CONFIGNAME = "h4a-config.xml";
	private static final String PASSPORTSSO = "passportSSO";
	private static final String PASSPORT = "passport";
	private static final String URL = "url";
	private static final String DEFAULTAUTHENTICATIONMODE = "defaultAuthenticationMode";

	/**
	 * Returns true if url matches any pattern in filterUrl; null or empty input on either side
	 * means no match.
	 */
	public static boolean urlRoleCheck(String url, String filterUrl) {
		if (url == null || filterUrl == null || url.equals("") || filterUrl.equals("")) {
			return false;
		}
		String[] sUrl = filterUrl.split(";");
		for (int i = 0; i < sUrl.length; i++) {
			// A leading "*" gives a suffix match: "*.css" matches "/s/a.css".
			if (sUrl[i].startsWith("*")) {
				if((url.indexOf(sUrl[i].substring(1, sUrl[i].length()))>=0)&&url.endsWith(sUrl[i].substring(1, sUrl[i].length()))){
					return true ;
				}
			}else{
				if(sUrl[i].endsWith("*")){
					if((url.indexOf(sUrl[i].substring(0, sUrl[i].length()-1))>=0)&&url.startsWith(sUrl[i].substring(0, sUrl[i].length()-1))){
						return true ; 
					}
				}else{
					// Only the first inner "*" is a wildcard, and both parts just need to occur
					// somewhere in url, in either order: "/a*.do" matches "/a/b.do" and also
					// "/x.do/a".
					if(sUrl[i].indexOf("*")>=0){
						if((url.indexOf(sUrl[i].substring(0, sUrl[i].indexOf("*")))>=0)&&(url.indexOf(sUrl[i].substring(sUrl[i].indexOf("*")+1))>=0)){
							return true;
						}
					}else{
						// A pattern with no "*" needs an exact match.
						if(url.equals(sUrl[i])){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the mode of a verifyurl pattern that matches url, or null if none does. When
	 * patterns overlap, the winner follows Hashtable iteration order, not configuration order.
	 */
	public static String urlRoleCheck(String url){
		Iterator iterator = PassportFilter.verifyurl.keySet().iterator();
		while(iterator.hasNext()){
			String iteratorKey = (String) iterator.next();
			if(urlRoleCheck(url, iteratorKey)){
				return (String) PassportFilter.verifyurl.get(iteratorKey);
			}
		}
		return null;
	}

	/**
	 * Returns "" if any step throws.
	 */
	public static String getUrlPubKey(){
		String retUrlPubKey = "";
		try {
			String pubKey = getPubKey();
			byte[] bs = DESEncryptor.desEncrypt(pubKey);
			String base64 = Base64Util.encode(bs);
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i<base64.length();i++){
				int asc = base64.charAt(i);
				// 去掉换行符
				if(asc != 10&&asc != 13){
					sb.append(base64.subSequence(i, i+1));
				}
			}
			// The value is encoded twice, so "+" becomes "%2B" and then "%252B".
			retUrlPubKey = URLEncoder.encode(URLEncoder.encode(sb.toString(), "utf-8"), "utf-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return retUrlPubKey;
	}
	
	/**
	 * Builds the same XML as getPubKey(), but from a caller-supplied map that holds an
	 * RSAPublicKey under "RSAPublicKey".
	 */
	public static String getPubKey(Map<String,Object> keyMap){
		RSAPublicKey publicSpec = (RSAPublicKey)keyMap.get("RSAPublicKey");
		BigInteger modulus = publicSpec.getModulus();
		BigInteger exponent = publicSpec.getPublicExponent();
		byte [] arrayModel = modulus.toByteArray();
		byte [] arrayPublicKey =exponent.toByteArray();
		String strModel = "";
		// BigInteger.toByteArray adds a zero sign byte when the top bit is set, so a 1024-bit
		// modulus comes out as 129 bytes. Dropping that byte leaves the 128 magnitude bytes;
		// arrays of any other length are encoded unchanged.
		if( ( arrayModel[0]==0 ) && ( arrayModel.length==129 ) ){
			byte[] temp = new byte[arrayModel.length-1];
			for( int i=1; i<arrayModel.length; i++){
				temp[i-1] = arrayModel[i];
			}
			strModel = Base64Util.encode(temp);
		}
		else{
			strModel = Base64Util.encode(arrayModel);
		}
		// For example, exponent 65537 gives bytes 01 00 01, which encode as "AQAB".
		String strPublicKey = Base64Util.encode(arrayPublicKey);
		String rsaKeyValue = "<RSAKeyValue>" +
				"<Modulus>"+strModel+"</Modulus>" +
				"<Exponent>"+strPublicKey+"</Exponent>" +
				"</RSAKeyValue>";
		return rsaKeyValue;
	}

	/**
	 * Calls RSAEncryptor.genKeyPair before reading the public key from RSAEncryptor.keyMap. A
	 * failure there is only printed, and reading goes on with whatever keyMap holds.
	 */
	public static String getPubKey() {
		try {
			RSAEncryptor.genKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RSAPublicKey publicSpec = (RSAPublicKey) RSAEncryptor.keyMap
				.get("RSAPublicKey");
	
		BigInteger modulus = publicSpec.getModulus();
	
		BigInteger exponent = publicSpec.getPublicExponent();
	
		byte[] arrayModel = modulus.toByteArray();
	
		byte[] arrayPublicKey = exponent.toByteArray();
	
		String strModel = "";
	
		if ((arrayModel[0] == 0) && (arrayModel.length == 129)) {
	
			byte[] temp = new byte[arrayModel.length - 1];
	
			for (int i = 1; i < arrayModel.length; i++) {
	
				temp[i - 1] = arrayModel[i];
	
			}
			strModel = Base64Util.encode(temp);
	
		} else {
	
			strModel = Base64Util.encode(arrayModel);
		}
	
		String strPublicKey = Base64Util.encode(arrayPublicKey);
	
		String rsaKeyValue = "<RSAKeyValue>" +
	
				"<Modulus>" + strModel + "</Modulus>" +
	
				"<Exponent>" + strPublicKey + "</Exponent>" +
	
				"</RSAKeyValue>";
	
		return rsaKeyValue;
	
	}

	/**
	 * Same layout and key source as getPubKey(), but the private exponent goes in the Exponent
	 * element.
	 */
	public static String getPrivteKey() {
		try {
			RSAEncryptor.genKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RSAPrivateKey privateSpec = (RSAPrivateKey) RSAEncryptor.keyMap
				.get("RSAPrivateKey");

		BigInteger modulus = privateSpec.getModulus();

		BigInteger exponent = privateSpec.getPrivateExponent();

		byte[] arrayModel = modulus.toByteArray();

		byte[] arrayPrivateKey = exponent.toByteArray();

		String strModel = "";

		if ((arrayModel[0] == 0) && (arrayModel.length == 129)) {

			byte[] temp = new byte[arrayModel.length - 1];

			for (int i = 1; i < arrayModel.length; i++) {

				temp[i - 1] = arrayModel[i];

			}
			strModel = Base64Util.encode(temp);
		} else {
			strModel = Base64Util.encode(arrayModel);
		}
		String strPrivateKey = Base64Util.encode(arrayPrivateKey);
		String rsaKeyValue = "<RSAKeyValue>" +
				"<Modulus>" + strModel + "</Modulus>" +
				"<Exponent>" + strPrivateKey + "</Exponent>" +
				"</RSAKeyValue>";
		return rsaKeyValue;
	}
	/**
	 * Base64-decodes the ticket and decrypts it with RSAEncryptor. The bytes become a String in
	 * the platform default charset, which the filter uses as the login name.
	 */
	public static String decryptTicket(String encryptedData){
		String authInfo = "";
		byte[] encrypted = null;
		try {
			encrypted = Base64Util.decode(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		} 
        authInfo = new String(RSAEncryptor.Dencrypt(encrypted));
        return authInfo;
	}
	/**
	 * Most values come from h4a-config.xml; authenticateUrl and logOffUrl come from
	 * ConfigSdkReader instead.
	 */
	public static void parsePassPortXml() {
		PassportFilter.appId = ConfigReader.getConfigValue(CONFIGNAME,
				PASSPORTSSO, PASSPORT, "appID");
		PassportFilter.slidingTime = ConfigReader.getConfigValue(CONFIGNAME,
				PASSPORTSSO, PASSPORT, "appSlidingTime");
		PassportFilter.idMode = ConfigReader.getConfigValue(CONFIGNAME,
				PASSPORTSSO, PASSPORT, "idAuthenticationMode");
		PassportFilter.paramT = ConfigReader.getConfigValue(CONFIGNAME,
				PASSPORTSSO, PASSPORT, "paramT");

		PassportFilter.daMode = ConfigReader.getConfigValue(CONFIGNAME,
				PASSPORTSSO, PASSPORT, "defaultAuthenticationMode");
		PassportFilter.authenticateUrl = ConfigSdkReader.getConfigValue(
				PASSPORTSSO, URL, "authenticateUrl");
		PassportFilter.logOffUrl = ConfigSdkReader.getConfigValue(PASSPORTSSO,
				URL, "logOffUrl");
        String isDirectLogOffConfig=ConfigReader.getConfigValue(CONFIGNAME,
                PASSPORTSSO, URL, "logoffAutoRedirect");
        // Only the exact text "true" gives "1"; a missing value, "TRUE" or anything else gives
        // "0".
        if(isDirectLogOffConfig==null){
        	PassportFilter.isDirectLogOff="0";
        }else{
        	if("true".equals(isDirectLogOffConfig)){
        		PassportFilter.isDirectLogOff="1";
        	}else{
        		PassportFilter.isDirectLogOff="0";
        	}
        }
        
		PassportFilter.logoffToDefaultUriString=ConfigReader.getConfigValue(CONFIGNAME,
                PASSPORTSSO, URL, "logoffToDefaultUriString");
		PassportFilter.logOffCallBackUrl = ConfigReader.getConfigValue(
				CONFIGNAME, PASSPORTSSO, URL, "logOffCallBackUrl");
		// Each entry in the defaultAuthenticationMode group is routed by its value. Keys whose
		// value is "Anonymous" are joined with ";", so "/login*" and "*.css" give
		// "/login*;*.css;", and split later drops the trailing empty part. Every other key maps to
		// its mode in verifyurl, and a repeated key keeps the later value.
		StringBuffer sbAnonymous = new StringBuffer();
		Hashtable verifyurlHashTable = new Hashtable();
		ConfigGroup configGroup = ConfigReader.getConfigGroup(CONFIGNAME, PASSPORTSSO, DEFAULTAUTHENTICATIONMODE);
		List<ConfigValue> list = configGroup.getConfigValues();
		for(int i=0;i<list.size();i++){
			ConfigValue configValue = list.get(i);
			if(configValue.getValue().equals("Anonymous")){
				sbAnonymous.append(configValue.getKey());
				sbAnonymous.append(";");
			}else{
				verifyurlHashTable.put(configValue.getKey(), configValue.getValue());
			}
		}
		PassportFilter.verifyurl = verifyurlHashTable;
		PassportFilter.anonymousAuthentication = sbAnonymous.toString();
	}
}
