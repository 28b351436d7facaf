/*
 * Runs LoginFilter and WebResourceFilter directly with mock configs and chains, after the test
 * servlet has started so that the security component exists. A request counts as passed when the
 * chain received it. Refusals show up as a forward to the home page or as a 401 with a message.
 */
package cn.com.velnelix.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.com.velnelix.TestServer;
import cn.com.velnelix.util.RESTfulUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FilterTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.servlet();
	}

	@Test
	public void loginFilterSendsRequestsWithoutTheSessionAttributeHome() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("homePage", "login.jsp");
		config.addInitParameter("session", "user");
		config.addInitParameter("excludes", "login.jsp,login.do");
		LoginFilter filter = new LoginFilter();
		filter.init(config);

		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(TestServer.request("GET", "/list.do", null), response, chain);
		// The request has neither the session attribute user nor an excluded path, so it goes to
		// the home page and the chain is never called.
		assertEquals("/login.jsp", response.getForwardedUrl());
		assertNull(chain.getRequest());
		response = new MockHttpServletResponse();
		// The chain can be reused because it was not called; /login.do/list.do is not taken as the
		// excluded login.do.
		filter.doFilter(TestServer.request("GET", "/login.do/list.do", null), response, chain);
		assertEquals("/login.jsp", response.getForwardedUrl());

		// A MockFilterChain accepts only one call, so a fresh one is made whenever the request may
		// pass.
		chain = new MockFilterChain();
		filter.doFilter(TestServer.request("POST", "/login.do", null), new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());

		chain = new MockFilterChain();
		MockHttpServletRequest request = TestServer.request("GET", "/list.do", null);
		// With user in the session, a path that is not excluded passes.
		request.getSession().setAttribute("user", "ann");
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
	}

	@Test
	public void webResourceFilterChecksAddressKeyAndSignature() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("componentName", "security");
		WebResourceFilter filter = new WebResourceFilter();
		filter.init(config);

		// The signature covers appkey and timestamp with secret s1.
		MockHttpServletRequest request = TestServer.request("GET", "/rest", "/user/7");
		request.addParameter("appkey", "k1");
		Map<String, String> signed = new HashMap<String, String>();
		signed.put("appkey", "k1");
		signed.put("timestamp", "1");
		request.addParameter("timestamp", "1");
		request.addParameter("sign", RESTfulUtils.sign(signed, "s1"));
		// A timestamp of 1 millisecond after the epoch is refused as expired, even with a correct
		// signature.
		assertRefused(filter, request, "系统参数无效，时间戳过期");
		// The current time is signed again, so the request now passes.
		signed.put("timestamp", String.valueOf(System.currentTimeMillis()));
		request.setParameter("timestamp", signed.get("timestamp"));
		request.setParameter("sign", RESTfulUtils.sign(signed, "s1"));
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());

		request.setParameter("sign", RESTfulUtils.sign(signed, "other"));
		assertRefused(filter, request, "系统参数无效，签名错误");
		request.setParameter("appkey", "k2");
		// The signature is still wrong, yet the key message comes first, so the key is checked
		// before the signature.
		assertRefused(filter, request, "应用key无效");
		request.removeParameter("timestamp");
		// The key is still unknown, yet the missing-parameter message is returned, so empty
		// parameters are checked before the key.
		assertRefused(filter, request, "系统参数为空");
		request.setRemoteAddr("127.0.0.2");
		assertRefused(filter, request, "应用地址未授权");
	}

	@Test
	public void signatureIsMd5OfSecretNamesValuesSecret() {
		Map<String, String> params = new HashMap<String, String>();
		// The entries go in b first, yet a1 comes before b2 in the signed text, so names are
		// sorted, with the secret at both ends.
		params.put("b", "2");
		params.put("a", "1");
		// md5 of "sa1b2s"
		assertEquals("5ee29085af57d942f21f1c5ba3c2a90a", RESTfulUtils.sign(params, "s"));
	}

	/**
	 * Refused means status 401, the exact message as the body, and no call down the chain.
	 */
	private static void assertRefused(WebResourceFilter filter, MockHttpServletRequest request, String message) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		assertEquals(401, response.getStatus());
		assertEquals(message, response.getContentAsString());
		assertNull(chain.getRequest());
	}
}
