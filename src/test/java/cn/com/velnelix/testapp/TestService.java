/*
 * A service with one method that returns a greeting and one that always throws, used by the
 * JavaScript service tests.
 */
package cn.com.velnelix.testapp;

import cn.com.velnelix.annotation.Service;

@Service
public class TestService {

	public String hello(String name, int times) {
		return "hi " + name + times;
	}

	public String fail() {
		throw new IllegalStateException("boom");
	}
}
