/*
 * Checks that a fresh EasyConfiguration reports the test site's values over the built-in defaults:
 * version, encoding, an empty context path, debug off and the single user mapping.
 */
package cn.com.velnelix.core.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ConfigurationTest {

	@Test
	public void siteSettingsOverrideTheDefaults() {
		// The mapping list is read from one instance before any property lookup and from another
		// instance after, and both must match.
		assertEquals(Arrays.asList("mapping/user.xml"), new EasyConfiguration().getMappings());
		EasyConfiguration conf = new EasyConfiguration();
		assertEquals("test", conf.getProperty("easy.configuration.version"));
		assertEquals("UTF-8", conf.getProperty("easy.rest.response.CharacterEncoding"));
		assertEquals("", conf.getProperty("easy.web.contextPath"));
		assertFalse(conf.getBoolean("easy.debug"));
		assertEquals(Arrays.asList("mapping/user.xml"), conf.getMappings());
	}
}
