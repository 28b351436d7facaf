/*
 * Sends requests through the started test servlet to the RESTful routes of TestResource and checks
 * status codes and bodies.
 */
package cn.com.velnelix.restful;

import static org.junit.Assert.assertEquals;

import cn.com.velnelix.TestServer;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class RESTfulResourceTest {

	@Test
	public void resourcesAnswerByMethodAndPath() throws Exception {
		MockHttpServletResponse response = TestServer.service(TestServer.request("GET", "/rest", "/user/7"));
		assertEquals(200, response.getStatus());
		// The path segment 7 becomes the int id, and the map is written as JSON in insertion
		// order.
		assertEquals("{\"id\":7,\"name\":\"user7\"}", response.getContentAsString().trim());
		// The trailing slash still matches /user/{id}/name, and a RESTString is written as plain
		// text without quotes, unlike the JSON string "ann30" below.
		assertEquals("user7", TestServer.service(TestServer.request("GET", "/rest", "/user/7/name/")).getContentAsString().trim());

		MockHttpServletRequest post = TestServer.request("POST", "/rest", "/user");
		post.addParameter("name", "ann");
		post.addParameter("age", "30");
		assertEquals("\"ann30\"", TestServer.service(post).getContentAsString().trim());
	}

	@Test
	public void unknownPathAndBadArgumentAreRefused() throws Exception {
		MockHttpServletResponse response = TestServer.service(TestServer.request("GET", "/rest", "/nothing/7"));
		assertEquals(404, response.getStatus());
		assertEquals("Target RESTfulResource[/nothing/7] not exist.", response.getContentAsString());
		// /user/7 exists only for GET, so POST gets 404.
		assertEquals(404, TestServer.service(TestServer.request("POST", "/rest", "/user/7")).getStatus());

		response = TestServer.service(TestServer.request("GET", "/rest", "/user/abc"));
		assertEquals(400, response.getStatus());
		// The text after "resource get" is the message Integer.parseInt gives for "abc".
		assertEquals("resource get For input string: \"abc\"", response.getContentAsString());
	}
}
