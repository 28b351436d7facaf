/*
 * A test-app controller whose echo action writes each argument into one request attribute,
 * together with a user count and the injected repository's name, and then names the page to
 * forward to. Each argument is either bound from the request by name and type or supplied by the
 * servlet.
 */
package cn.com.velnelix.testapp;

import cn.com.velnelix.annotation.Action;
import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.annotation.Controller;
import cn.com.velnelix.core.sql.SqlRunner;

import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@Controller
public class TestController {

	/**
	 * Carries no annotation, yet ActionServletTest expects echo to count five users, so the field
	 * has to be filled before the action runs.
	 */
	private SqlRunner runner;

	@Component
	private TestRepository repository;

	@Action("test/echo")
	public String echo(String name, int age, boolean admin, String[] tags, Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response, HttpSession session) throws SQLException {
		request.setAttribute("echo", name + "," + age + "," + admin + "," + tags.length + "," + params.get("name") + ","
				+ (response != null) + "," + (session != null));
		request.setAttribute("users", runner.queryForMap("select count(*) c from users").get("c"));
		request.setAttribute("repository", repository.name());
		return "result.jsp";
	}
}
