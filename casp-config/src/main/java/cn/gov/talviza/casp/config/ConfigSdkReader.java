package cn.gov.talviza.casp.config;

/**
 * 读取sdk-config.xml
 */
public class ConfigSdkReader {

	/**
	 * 读取配置值，组或key不存在时为null，文件不存在或无法解析时抛出IllegalStateException
	 */
	public static String getConfigValue(String section, String group, String key) {
		// Same lookup as readValue, but the file is always sdk-config.xml in the config folder.
		return ConfigReader.readValue(ConfigPathUtil.getSdkConfigPath(), section, group, key);
	}
}
