/*
 * A component with a fixed name, so tests can see that it was injected into TestController.
 */
package cn.com.velnelix.testapp;

import cn.com.velnelix.annotation.Component;

@Component
public class TestRepository {

	public String name() {
		return "repository";
	}
}
