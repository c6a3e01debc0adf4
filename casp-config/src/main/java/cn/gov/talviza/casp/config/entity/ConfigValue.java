package cn.gov.talviza.casp.config.entity;

/**
 * 配置项：一个key及其value
 */
public class ConfigValue {
	private String key;
	private String value;

	/**
	 * Filled from the add attributes by readGroup, which passes empty strings rather than null.
	 */
	public ConfigValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
