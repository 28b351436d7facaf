/*
 * Registers, under the component name "security", one test application with a fixed key, secret
 * and a single address entry during init.
 */
package cn.com.velnelix.testapp;

import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.web.filter.Application;
import cn.com.velnelix.web.filter.SecurityInformationComponent;

@Component("security")
public class TestSecurity extends SecurityInformationComponent {

	@Override
	public void init() {
		Application app = new Application();
		app.setAppkey("k1");
		app.setAppsecret("s1");
		app.getAddresses().add("127\\.0\\.0\\.1");
		addApplication(app);
	}
}
