package cn.gov.talviza.casp.config;

import cn.gov.talviza.casp.config.entity.ConfigGroup;
import cn.gov.talviza.casp.config.entity.ConfigValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取config目录下的配置文件<br>
 * 格式：&lt;根&gt;&lt;section&gt;&lt;group&gt;&lt;add key="…" value="…"/&gt;
 */
public class ConfigReader {

	/**
	 * 读取配置值
	 * 
	 * @return 配置值，组或key不存在时为null
	 * @throws IllegalStateException 文件不存在或无法解析时
	 */
	public static String getConfigValue(String configName, String section, String group, String key) {
		return readValue(ConfigPathUtil.getConfigPathUtil() + configName, section, group, key);
	}

	/**
	 * 读取配置组，组不存在时为空组；文件不存在或无法解析时抛出IllegalStateException
	 */
	public static ConfigGroup getConfigGroup(String configName, String section, String group) {
		return readGroup(ConfigPathUtil.getConfigPathUtil() + configName, section, group);
	}

	/**
	 * Returns the value of the first add element whose key matches, so a later duplicate key is
	 * never reached. Returns null when the group or key is absent, because an empty group gives no
	 * match.
	 */
	static String readValue(String file, String section, String group, String key) {
		for (ConfigValue configValue : readGroup(file, section, group).getConfigValues()) {
			if (configValue.getKey().equals(key)) {
				return configValue.getValue();
			}
		}
		return null;
	}

	/**
	 * Collects every add element under root/section/group in document order. A missing group gives
	 * an empty list, not an error. Section and group go into the XPath as they are, so they must
	 * be element names.
	 */
	static ConfigGroup readGroup(String file, String section, String group) {
		List<ConfigValue> list = new ArrayList<ConfigValue>();
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes the parse fail, which reaches the caller as IllegalStateException.
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = builderFactory.newDocumentBuilder().parse(new File(file));
			NodeList nodelist = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate("/*/" + section + "/" + group + "/add", doc, XPathConstants.NODESET);
			for (int i = 0; i < nodelist.getLength(); i++) {
				Element add = (Element) nodelist.item(i);
				// DOM getAttribute returns an empty string, not null, when the key or value
				// attribute is missing.
				list.add(new ConfigValue(add.getAttribute("key"), add.getAttribute("value")));
			}
		} catch (Exception e) {
			// Every failure, including a missing file, uses the file path as the message.
			throw new IllegalStateException(file, e);
		}
		return new ConfigGroup(list);
	}
}
