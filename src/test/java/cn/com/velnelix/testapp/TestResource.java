/*
 * Three RESTful routes for RESTfulResourceTest: id is taken from the path as an int, while create
 * takes name and age from request parameters.
 */
package cn.com.velnelix.testapp;

import cn.com.velnelix.annotation.GET;
import cn.com.velnelix.annotation.POST;
import cn.com.velnelix.annotation.RESTful;
import cn.com.velnelix.restful.data.RESTString;

import java.util.LinkedHashMap;
import java.util.Map;

@RESTful
public class TestResource {

	@GET("/user/{id}")
	public Map<String, Object> get(int id) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", id);
		user.put("name", "user" + id);
		return user;
	}

	@GET("/user/{id}/name")
	public RESTString name(int id) {
		return new RESTString("user" + id);
	}

	@POST("/user")
	public String create(String name, int age) {
		return name + age;
	}
}
