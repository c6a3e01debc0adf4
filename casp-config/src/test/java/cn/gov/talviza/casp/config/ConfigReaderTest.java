package cn.gov.talviza.casp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import cn.gov.talviza.casp.config.entity.ConfigValue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigReaderTest {
	private static final String H4A = "h4a-config.xml";

	/**
	 * The files go into the real config folder resolved from the test classes, so this must run
	 * before any read. mkdirs creates the folder when it is absent.
	 */
	@BeforeClass
	public static void writeConfig() throws Exception {
		new File(ConfigPathUtil.getConfigPathUtil()).mkdirs();
		write(H4A, "<passport><add key=\"appID\" value=\"app1\"/></passport><defaultAuthenticationMode>"
				+ "<add key=\"/public/*\" value=\"Anonymous\"/><add key=\"*.do\" value=\"Windows\"/></defaultAuthenticationMode>");
		write("sdk-config.xml", "<url><add key=\"authenticateUrl\" value=\"http://sso/login\"/></url>");
	}

	private static void write(String name, String groups) throws Exception {
		String xml = "<configuration><passportSSO>" + groups + "</passportSSO></configuration>";
		Files.write(Paths.get(ConfigPathUtil.getConfigPathUtil(), name), xml.getBytes("UTF-8"));
	}

	@Test
	public void readsBothFilesInConfigFolderBesideClasses() {
		// The classes directory sits under target, so the folder is target/config with a trailing
		// separator.
		assertEquals(new File("target/config").getAbsolutePath() + File.separator, ConfigPathUtil.getConfigPathUtil());
		assertEquals("app1", ConfigReader.getConfigValue(H4A, "passportSSO", "passport", "appID"));
		assertEquals("http://sso/login", ConfigSdkReader.getConfigValue("passportSSO", "url", "authenticateUrl"));
	}

	@Test
	public void missingKeyOrGroupIsNullAndMissingFileThrows() {
		assertNull(ConfigReader.getConfigValue(H4A, "passportSSO", "passport", "paramT"));
		// The url group exists only in sdk-config.xml, so asking h4a-config.xml for it is a
		// missing group and gives null, not an error.
		assertNull(ConfigReader.getConfigValue(H4A, "passportSSO", "url", "appID"));
		assertThrows(IllegalStateException.class,
				() -> ConfigReader.getConfigValue("absent.xml", "passportSSO", "passport", "appID"));
	}

	@Test
	public void groupKeepsFileOrder() {
		List<ConfigValue> list = ConfigReader.getConfigGroup(H4A, "passportSSO", "defaultAuthenticationMode").getConfigValues();
		assertEquals("/public/*", list.get(0).getKey());
		assertEquals("Anonymous", list.get(0).getValue());
		assertEquals("*.do", list.get(1).getKey());
		assertEquals("Windows", list.get(1).getValue());
	}
}
