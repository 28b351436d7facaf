/*
 * Registers one application for the signed-request filter with its key, secret and one address
 * pattern. The backslashes make each dot in the pattern match only a literal dot.
 */
package cn.com.velnelix.example;

import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.web.filter.Application;
import cn.com.velnelix.web.filter.SecurityInformationComponent;

/**
 * WebResourceFilter的应用信息：只有本机的demo应用
 */
@Component("security")
public class ExampleSecurity extends SecurityInformationComponent {

	@Override
	public void init() {
		Application app = new Application();
		app.setAppkey("demo");
		app.setAppsecret("secret");
		app.getAddresses().add("127\\.0\\.0\\.1");
		addApplication(app);
	}
}
