/*
 * Compiles the path template into a regular expression at construction and keeps the current
 * request's path in a thread-local. On execute it matches that path to pull out the {name} values.
 * These values then override request parameters of the same name for the inherited execute.
 */
package cn.com.velnelix.restful.core;

import cn.com.velnelix.core.EasyService;
import cn.com.velnelix.web.action.EasyAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A method bound to a path template such as "/user/{id}", each {name} standing for one path
 * segment. Arguments are bound as an action's are, a {name} taking its segment of the matched path.
 */
public class RESTfulResource extends EasyAction {

	/**
	 * Captures the name between braces; a name cannot contain a slash or a closing brace.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\{([^/}]+)\\}");

	private final List<String> variableNames = new ArrayList<String>();

	private final Pattern regexPath;

	/**
	 * Kept per thread because one instance serves all concurrent requests, so setResourcePath must
	 * be called on the same thread before execute.
	 */
	private final ThreadLocal<String> resourcePath = new ThreadLocal<String>();

	public RESTfulResource(EasyService service, String path, Method method) {
		super(service, path, method);
		StringBuilder regex = new StringBuilder();
		Matcher matcher = VARIABLE.matcher(path);
		int pos = 0;
		while (matcher.find()) {
			// Literal text is quoted so that dots and other regex characters match as themselves,
			// and each variable becomes a group of one or more non-slash characters: "/user/{id}"
			// compiles to \Q/user/\E([^/]+)\Q\E.
			regex.append(Pattern.quote(path.substring(pos, matcher.start()))).append("([^/]+)");
			variableNames.add(matcher.group(1));
			pos = matcher.end();
		}
		regexPath = Pattern.compile(regex.append(Pattern.quote(path.substring(pos))).toString());
	}

	public String getRegexPath() {
		return regexPath.pattern();
	}

	public String getResourcePath() {
		return resourcePath.get();
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath.set(resourcePath);
	}

	public Object execute(HttpServletRequest request) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		final Map<String, String> variables = new HashMap<String, String>();
		Matcher matcher = regexPath.matcher(resourcePath.get());
		// When the path does not match, no variables are set and every parameter comes from the
		// request itself.
		if (matcher.matches()) {
			for (int i = 0; i < variableNames.size(); i++) {
				variables.put(variableNames.get(i), matcher.group(i + 1));
			}
		}
		return execute(new HttpServletRequestWrapper(request) {
			@Override
			public String getParameter(String name) {
				return variables.containsKey(name) ? variables.get(name) : super.getParameter(name);
			}
		}, null);
	}
}
