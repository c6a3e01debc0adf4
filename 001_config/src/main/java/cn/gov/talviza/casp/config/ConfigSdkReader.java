package cn.gov.talviza.casp.config;

/**
 * 读取sdk-config.xml
 */
public class ConfigSdkReader {

	/**
	 * 读取配置值，文件、组或key不存在时为null
	 */
	public static String getConfigValue(String section, String group, String key) {
		return ConfigReader.readValue(ConfigPathUtil.getSdkConfigPath(), section, group, key);
	}
}
