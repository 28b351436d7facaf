/*
 * Starts the shared test servlet once and checks what start-up leaves in EasyContext and how a .do
 * action binds request parameters and forwards. It also checks that a selected RESTful resource
 * keeps its own path across threads, the generated JavaScript service client with its invoke
 * action, and the built-in class-path resources.
 */
package cn.com.velnelix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.velnelix.TestServer;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.restful.core.RESTfulResource;

import java.util.Map;

import javax.servlet.ServletException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ActionServletTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.servlet();
	}

	@Test
	public void startUpRunsEveryPhase() throws Exception {
		EasyContext context = EasyContext.getContext();
		assertEquals("hello", context.get("greeting"));
		assertEquals("hello", TestServer.servlet().getServletContext().getAttribute("greeting"));
		// APP is the part after the comma of the easyTableUsers parameter that TestServer sets.
		assertEquals("APP", context.get("users"));
		assertNotNull(context.getDataSource().getConnection());
		assertNotNull(context.getDataSource("dataSource"));
		assertNotNull(context.getSql("user.byName"));
		assertNotNull(context.getActionResources().get("/eresource"));
		// The action was declared as test/echo; it is registered with a leading slash and without
		// .do.
		assertTrue(context.getActionResources().containsKey("/test/echo"));
		assertTrue(context.getActionResources().containsKey("/cn/com/velnelix/service/invokeEasyService"));
	}

	@Test
	public void actionGetsParametersByNameAndTypeAndForwards() throws Exception {
		MockHttpServletRequest request = TestServer.request("GET", "/test/echo.do", null);
		request.addParameter("name", "ann");
		// The age is trimmed to 30, TRUE becomes true, and the two tags values make an array of
		// length 2.
		request.addParameter("age", " 30 ");
		request.addParameter("admin", "TRUE");
		request.addParameter("tags", "a", "b");
		MockHttpServletResponse response = TestServer.service(request);
		// The action returned result.jsp, and the forward path starts from the root.
		assertEquals("/result.jsp", response.getForwardedUrl());
		// params holds the request parameters by name, and the last two values show that the
		// response and session were passed in.
		assertEquals("ann,30,true,2,ann,true,true", request.getAttribute("echo"));
		assertEquals(5L, ((Number) request.getAttribute("users")).longValue());
		assertEquals("repository", request.getAttribute("repository"));
	}

	@Test(expected = ServletException.class)
	public void unknownActionFails() throws Exception {
		TestServer.service(TestServer.request("GET", "/nothing.do", null));
	}

	@Test
	public void resourceKeepsThePathOfItsOwnRequest() throws Exception {
		final ActionServlet servlet = TestServer.servlet();
		// The resource for /user/7 is selected here; then another thread selects /user/8 and is
		// joined, so it finishes before this one executes.
		RESTfulResource resource = servlet.selectResource("/user/7", "REST_GET_");
		Thread other = new Thread() {
			@Override
			public void run() {
				try {
					servlet.selectResource("/user/8", "REST_GET_");
				} catch (ServletException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		other.start();
		other.join();
		// Still user7, so the second selection did not change the path held by the first.
		assertEquals("user7", ((Map<?, ?>) resource.execute(TestServer.request("GET", "/rest", "/user/7"))).get("name"));
	}

	@Test
	public void javaScriptServicesAreGeneratedAndInvoked() throws Exception {
		MockHttpServletRequest scriptRequest = TestServer.request("GET", "/cn/com/velnelix/service/getEasyJavaScript.do", null);
		scriptRequest.addParameter("type", "service");
		String script = TestServer.service(scriptRequest).getContentAsString();
		// Each package segment gets a guard that creates the object only when it is missing.
		assertTrue(script.startsWith("if(cn==null)var cn={};if(cn.com==null)cn.com={};if(cn.com.velnelix==null)cn.com.velnelix={};cn.com.velnelix.util={"));
		// The invoke URL includes the /app context path.
		assertTrue(script.contains("url:\"/app/cn/com/velnelix/service/invokeEasyService.do\""));
		// Each service method becomes a function that takes its parameters by name, plus a
		// callback.
		assertTrue(script.contains("hello:function(name,times,callback){var parameters={name:name,times:times};"));

		MockHttpServletRequest request = TestServer.request("POST", "/cn/com/velnelix/service/invokeEasyService.do", null);
		request.addParameter("serviceName", "cn.com.velnelix.testapp.TestService");
		request.addParameter("serviceMethod", "hello");
		request.addParameter("parameters", "{\"name\":\"ann\",\"times\":2}");
		// parameters is a JSON object whose keys name the method's arguments; the return value
		// comes back under easyReturnValueData.
		assertEquals("{\"easyReturnValueData\":\"hi ann2\"}", TestServer.service(request).getContentAsString().trim());

		request.setParameter("serviceMethod", "fail");
		request.setParameter("parameters", "{}");
		// setParameter replaces the earlier values, so the same request now calls fail with no
		// arguments, and the thrown exception is reported under easyReturnValueException.
		Map<?, ?> answer = (Map<?, ?>) cn.com.velnelix.web.taglib.function.Functions.json2java(TestServer.service(request).getContentAsString());
		assertTrue(answer.get("easyReturnValueException").toString().contains("TestService.fail"));
	}

	@Test
	public void builtInResourcesAreServedFromTheClassPath() throws Exception {
		MockHttpServletRequest request = TestServer.request("GET", "/eresource.do", null);
		request.addParameter("resource", "scripts/jquery.json-2.3.min.js");
		assertTrue(TestServer.service(request).getContentAsString().contains("$.toJSON="));
		request.setParameter("resource", "scripts/jquery-1.8.3.min.js");
		assertTrue(TestServer.service(request).getContentAsString().contains("jQuery v1.8.3"));
		request.setParameter("resource", "../easy-default.xml");
		// A path that climbs out of the resource location gets 404.
		assertEquals(404, TestServer.service(request).getStatus());
	}
}
