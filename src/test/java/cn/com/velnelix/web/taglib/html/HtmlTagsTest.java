/*
 * Checks the markup the HTML tags write, comparing engine output with exact strings. The page
 * context uses the shared test servlet and a GET to /list.do, whose context path "/app" shows up
 * in every generated link. Form tags are checked for marking their defaults and escaping labels.
 * Table and td are nested through a body callback. The page controller builds links from a query
 * map, and the resource tags prefix the context path. The rows helper turns flat id/name pairs
 * into the list of maps that select and table iterate over.
 */
package cn.com.velnelix.web.taglib.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.velnelix.TestServer;
import cn.com.velnelix.web.taglib.TagEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class HtmlTagsTest {

	private TagEngine engine;

	@Before
	public void setUp() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The page controller writes Chinese labels, so the response is set to UTF-8 to keep them
		// intact in the compared output.
		response.setCharacterEncoding("UTF-8");
		engine = new TagEngine(new MockPageContext(TestServer.servlet().getServletContext(), TestServer.request("GET", "/list.do", null), response));
	}

	/**
	 * All three tags write to the same output in turn, so one string checks them together. Select
	 * marks the option whose "id" equals "2" and escapes the label "b<" as "b&lt;". Radio is
	 * checked because its value equals the default. Checkbox is checked because "b" is one of the
	 * comma-separated defaults "a,b", and a label wraps it in a label element.
	 */
	@Test
	public void selectRadioAndCheckboxMarkTheirDefaults() throws Exception {
		SelectTag select = new SelectTag();
		select.setDynamicAttribute(null, "name", "s");
		select.setItems(rows("1", "a", "2", "b<"));
		select.setValue("id");
		select.setLabel("name");
		select.setDefaultValue("2");
		engine.run(select, null, (String) null);
		RadioTag radio = new RadioTag();
		radio.setValue("m");
		radio.setDefaultValue("m");
		engine.run(radio, null, (String) null);
		CheckBoxTag checkbox = new CheckBoxTag();
		checkbox.setValue("b");
		checkbox.setDefaultValues("a,b");
		checkbox.setLabel("B");
		engine.run(checkbox, null, (String) null);
		assertEquals("<select name=\"s\"><option value=\"1\">a</option><option value=\"2\" selected=\"selected\">b&lt;</option></select>"
				+ "<input type=\"radio\" value=\"m\" checked=\"checked\" />"
				+ "<label><input type=\"checkbox\" value=\"b\" checked=\"checked\" />B</label>", engine.output());
	}

	/**
	 * Only the end of the output is checked for the row with a null id. For the string item "x"
	 * there is no property "nosuch" to read, so the tag fails and names the property in its
	 * message.
	 */
	@Test
	public void selectSkipsANullValueAndRefusesAMissingProperty() throws Exception {
		SelectTag select = new SelectTag();
		select.setItems(rows(null, "c"));
		select.setValue("id");
		select.setLabel("name");
		select.setDefaultValue("2");
		engine.run(select, null, (String) null);
		assertTrue(engine.output().endsWith(">c</option></select>"));
		select = new SelectTag();
		select.setItems(Arrays.asList("x"));
		select.setValue("nosuch");
		select.setLabel("nosuch");
		try {
			engine.run(select, null, (String) null);
			fail("x has no property nosuch");
		} catch (JspTagException e) {
			assertTrue(e.getMessage().contains("nosuch"));
		}
	}

	@Test
	public void tableWritesHeadersFromItsCellsAndARowAnItem() throws Exception {
		final TableTag table = new TableTag();
		table.setDynamicAttribute(null, "class", "t");
		table.setItems(rows("1", "a", "2", "b"));
		table.setVar("row");
		// The body builds a td inside the table for each pass. The null check covers a pass with
		// no row bound, where the td supplies the header cell from its title. With a row bound,
		// the td writes that row's name, which yields one tbody row per item.
		engine.run(table, null, new TagEngine.Body() {
			public void write(JspWriter out) throws Exception {
				TdTag td = new TdTag();
				td.setTitle("Name");
				Map<?, ?> row = (Map<?, ?>) engine.attribute("row");
				engine.run(td, table, row == null ? "" : row.get("name").toString());
			}
		});
		assertEquals("<table class=\"t\"><thead><tr><th>Name</th></tr></thead><tbody><tr><td>a</td></tr><tr><td>b</td></tr></tbody></table>",
				engine.output());
	}

	/**
	 * Ten records at two per page make five pages, so from page 2 the first and previous links
	 * both point to 1, next to 3 and last to 5. Every link uses the configured page-number
	 * parameter name followed by the extra sqlParam text.
	 */
	@Test
	public void pageControllerLinksPagesAroundTheCurrentOne() throws Exception {
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("epageSize", 2);
		query.put("epageNumber", 2);
		query.put("erecordCount", 10);
		query.put("epageNumberName", "u_epageNumber");
		query.put("sqlParam", "&q=1");
		PageControllerTag pages = new PageControllerTag();
		pages.setQueryObject(query);
		engine.run(pages, null, (String) null);
		assertEquals("<div><a href=\"/app/list.do?u_epageNumber=1&q=1\">首页</a>&nbsp;<a href=\"/app/list.do?u_epageNumber=1&q=1\">上页</a>&nbsp;"
				+ "<a href=\"/app/list.do?u_epageNumber=3&q=1\">下页</a>&nbsp;<a href=\"/app/list.do?u_epageNumber=5&q=1\">尾页</a>&nbsp;"
				+ "&nbsp;&nbsp;【第2/5页，共10条记录】</div>", engine.output());
	}

	/**
	 * Both a relative value and one with a leading slash get the "/app" context path prefixed. The
	 * base script tag adds the jQuery scripts, and the service tag's script comes last in the
	 * output.
	 */
	@Test
	public void linksCarryTheContextPath() throws Exception {
		UrlTag url = new UrlTag();
		url.setValue("x.jsp");
		engine.run(url, null, (String) null);
		ScriptTag script = new ScriptTag();
		script.setValue("js/a.js");
		engine.run(script, null, (String) null);
		StyleTag style = new StyleTag();
		style.setValue("/css/a.css");
		engine.run(style, null, (String) null);
		engine.run(new BaseScriptTag(), null, (String) null);
		engine.run(new ServiceTag(), null, (String) null);
		String output = engine.output();
		assertTrue(output.startsWith("/app/x.jsp<script type=\"text/javascript\" src=\"/app/js/a.js\"></script>"));
		assertTrue(output.contains("/app/css/a.css"));
		assertTrue(output.contains("src=\"/app/resources/easyResources/scripts/jquery-1.8.3.min.js\""));
		assertTrue(output.contains("src=\"/app/resources/easyResources/scripts/jquery.json-2.3.min.js\""));
		assertTrue(output.endsWith("src=\"/app/cn/com/velnelix/service/getEasyJavaScript.do?type=service\"></script>"));
	}

	@Test
	public void messageComesFromThePropertyBundle() throws Exception {
		// The expected text comes from the message bundle visible to the test servlet under the
		// key "greeting".
		MessageTag message = new MessageTag();
		message.setKey("greeting");
		engine.run(message, null, (String) null);
		assertEquals("hello", engine.output());
	}

	/**
	 * Reads the arguments two at a time, first the id and then the name, so an odd count would
	 * index past the end.
	 */
	private static List<Map<String, Object>> rows(String... idsAndNames) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < idsAndNames.length; i += 2) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", idsAndNames[i]);
			row.put("name", idsAndNames[i + 1]);
			rows.add(row);
		}
		return rows;
	}
}
