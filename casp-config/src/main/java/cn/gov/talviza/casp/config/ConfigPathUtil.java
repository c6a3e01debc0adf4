/*
 * Finds the config folder from where this class was loaded: the code source location is
 * URL-decoded, its parent directory is taken, and a config folder under it is returned, with the
 * SDK config file name appended for the second method.
 */
package cn.gov.talviza.casp.config;

import java.io.File;
import java.net.URLDecoder;

public class ConfigPathUtil {
	private final static String CONFIG_PATH = File.separator+"config"+File.separator;
	private final static String LIB_PATH = File.separator+"lib";
	private final static String JAR_PATH = ".jar";
	private final static String SDK_CONFIG = "sdk-config.xml";
	private final static String BIN_PATH = File.separator+"bin"+File.separator;
	private final static String BIN_PATH_ENDSWITH = File.separator+"bin";
		
	public static String getConfigPathUtil(){
		String fileName=ConfigPathUtil.class.getProtectionDomain(). getCodeSource().getLocation().getFile();
		try {
			// Turns escapes such as %20 back into spaces; if decoding fails, the raw path is kept.
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (Exception e) {
			
		}
		String path=new File(fileName).getParentFile().getAbsolutePath();
		// keep only the part before any "file:" marker left over from the code source URL
		String[] paths = path.split("file:");
		// Ends with a separator so file names append directly, e.g. /app/lib/x.jar gives
		// /app/lib/config/.
		return paths[0]+CONFIG_PATH;
	}
	
	public static String getSdkConfigPath(){
		String file=getConfigPathUtil();
		return file + SDK_CONFIG;
	}
}
