/*
 * Login puts the trimmed, non-blank name into the session as user and returns users.do. A blank or
 * missing name returns login.jsp.
 */
package cn.com.velnelix.example;

import cn.com.velnelix.annotation.Action;
import cn.com.velnelix.annotation.Controller;

import javax.servlet.http.HttpSession;

@Controller
public class ExampleController {

	/**
	 * 登录：记下用户名，LoginFilter据此放行
	 */
	@Action("login")
	public String login(String name, HttpSession session) {
		if (name == null || name.trim().length() == 0) {
			return "login.jsp";
		}
		session.setAttribute("user", name.trim());
		return "users.do";
	}

	@Action("users")
	public String users() {
		return "users.jsp";
	}
}
