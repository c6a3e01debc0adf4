package cn.gov.talviza.casp.config.entity;

import java.util.List;

/**
 * 配置组：组内的配置项，按文件中的顺序
 */
public class ConfigGroup {
	private List<ConfigValue> configValues;

	/**
	 * Keeps the given list as it is; getConfigValues returns that same list.
	 */
	public ConfigGroup(List<ConfigValue> configValues) {
		this.configValues = configValues;
	}

	public List<ConfigValue> getConfigValues() {
		return configValues;
	}
}
