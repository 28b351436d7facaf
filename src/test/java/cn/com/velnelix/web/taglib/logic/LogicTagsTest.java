/*
 * Drives the control-flow and scripting tags through the shared test servlet and asserts on the
 * combined output and page attributes. Simple tags get their body as a string, while container
 * tags such as switch, forEach, invoke and catch get a body callback. The callback runs the child
 * tags with the container as their parent, so each child can reach and affect it. Expressions in
 * "%{...}" are evaluated against page attributes, and "#name#" markers in queries are filled from
 * request parameters. The scripting and query tests depend on the users table that the test server
 * provides.
 */
package cn.com.velnelix.web.taglib.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.velnelix.TestServer;
import cn.com.velnelix.exception.EasyException;
import cn.com.velnelix.web.taglib.TagEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class LogicTagsTest {

	private MockHttpServletRequest request;

	private TagEngine engine;

	@Before
	public void setUp() throws Exception {
		request = TestServer.request("GET", "/page.jsp", null);
		engine = new TagEngine(new MockPageContext(TestServer.servlet().getServletContext(), request, new MockHttpServletResponse()));
	}

	@Test
	public void ifAndElseChooseTheirBodies() throws Exception {
		// With x bound to 2, the first condition holds, so tvalue renders "[%{x}]" as "[2]" before
		// the body and stores TRUE in "flag". The second condition fails, so its body is dropped
		// and fvalue renders "<%{x * 10}>" as "<20>".
		engine.page.setAttribute("x", 2);
		IfTag yes = new IfTag();
		yes.setCondition("x > 1");
		yes.setTvalue("[%{x}]");
		yes.setFvalue("no");
		yes.setVar("flag");
		engine.run(yes, null, "body;");
		IfTag no = new IfTag();
		no.setCondition("x > 5");
		no.setFvalue("<%{x * 10}>");
		engine.run(no, null, "hidden;");
		// Else renders its body when its condition is false. The name "missing" resolves to
		// nothing and, per the expected output, also counts as false, so "none;" is written.
		ElseTag otherwise = new ElseTag();
		otherwise.setCondition(Boolean.FALSE);
		engine.run(otherwise, null, "else;");
		ElseTag missing = new ElseTag();
		missing.setCondition("missing");
		engine.run(missing, null, "none;");
		assertEquals("[2]body;<20>else;none;", engine.output());
		assertEquals(Boolean.TRUE, engine.attribute("flag"));
	}

	@Test
	public void switchRendersTheMatchingCase() throws Exception {
		final SwitchTag choice = new SwitchTag();
		choice.setValue("b");
		engine.run(choice, null, new TagEngine.Body() {
			public void write(JspWriter out) throws Exception {
				for (String value : new String[] { "a", "b", "c" }) {
					CaseTag option = new CaseTag();
					option.setValue(value);
					// Each case is run with the switch as its parent, and only the case whose
					// value matches "b" writes its body.
					engine.run(option, choice, value);
				}
			}
		});
		assertEquals("b", engine.output());
	}

	@Test
	public void forEachExposesItemAndIndexAndStopsAtBreak() throws Exception {
		engine.page.setAttribute("letters", Arrays.asList("a", "b", "c"));
		final ForEachTag loop = new ForEachTag();
		loop.setItems("letters");
		loop.setVar("item");
		engine.run(loop, null, new TagEngine.Body() {
			public void write(JspWriter out) throws Exception {
				// The loop binds the current element under its var and a zero-based "index".
				// Running break on "b" stops the loop before "c", giving "a0b1".
				out.print(engine.attribute("item") + "" + engine.attribute("index"));
				if ("b".equals(engine.attribute("item"))) {
					engine.run(new BreakTag(), loop, (String) null);
				}
			}
		});
		assertEquals("a0b1", engine.output());
	}

	@Test
	public void setAssignsValuesBeanPropertiesAndNewMaps() throws Exception {
		SetTag number = new SetTag();
		number.setVar("n");
		// The expression is evaluated, so the attribute is the number 3 and not the text.
		number.setValue("%{1 + 2}");
		engine.run(number, null, (String) null);
		assertEquals(3, engine.attribute("n"));

		Map<String, Object> user = new HashMap<String, Object>();
		engine.page.setAttribute("user", user);
		SetTag property = new SetTag();
		property.setVar("user.name");
		// A dotted var sets a property on an existing map, and body text is trimmed before it is
		// used as the value. When the head of the path does not exist, as with "cfg", a new map is
		// created and stored.
		engine.run(property, null, " bob ");
		assertEquals("bob", user.get("name"));

		SetTag map = new SetTag();
		map.setVar("cfg.mode");
		map.setValue("fast");
		engine.run(map, null, (String) null);
		assertEquals("fast", ((Map<?, ?>) engine.attribute("cfg")).get("mode"));
	}

	@Test
	public void invokePassesItsParameters() throws Exception {
		final InvokeTag invoke = new InvokeTag();
		invoke.setObject("abcdef");
		invoke.setMethod("substring");
		invoke.setVar("part");
		engine.run(invoke, null, new TagEngine.Body() {
			public void write(JspWriter out) throws Exception {
				// Each param adds one argument in order, so the call is "abcdef".substring(1, 3),
				// which gives "bc".
				for (int value : new int[] { 1, 3 }) {
					ParamTag param = new ParamTag();
					param.setValue(value);
					engine.run(param, invoke, (String) null);
				}
			}
		});
		assertEquals("bc", engine.attribute("part"));
	}

	@Test
	public void catchExposesTheErrorAndDescriptionHidesItsBody() throws Exception {
		CatchTag trap = new CatchTag();
		trap.setVar("error");
		// The exception from the body is caught rather than propagated and stored under "error"
		// wrapped in an EasyException. The empty output then shows that neither catch nor
		// description wrote anything.
		engine.run(trap, null, new TagEngine.Body() {
			public void write(JspWriter out) throws Exception {
				throw new IllegalStateException("broken");
			}
		});
		assertTrue(((EasyException) engine.attribute("error")).getCause() instanceof IllegalStateException);
		engine.run(new DescriptionTag(), null, "note");
		assertEquals("", engine.output());
	}

	@Test
	public void monkeyRunsScriptsWithParametersAndQueries() throws Exception {
		// The script reads request parameters with param and fills "#age#" from them. With age 35,
		// the query returns bob, eve and max in id order, and qcount counts all five users.
		request.addParameter("name", "ann");
		request.addParameter("age", "35");
		engine.run(new MonkeyTag(), null, "print('hi ' + param('name') + ';');\n"
				+ "var rows = q4l('select name from users where age > #age# order by id');\n"
				+ "for (row : rows) { print(row.name); }\n"
				+ "print(';' + qcount('select * from users'));");
		assertEquals("hi ann;bobevemax;5", engine.output());
	}
}
