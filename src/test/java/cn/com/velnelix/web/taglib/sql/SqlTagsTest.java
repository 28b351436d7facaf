/*
 * Runs the SQL tags against the users and logs tables of the shared test server. Statements come
 * either from the tag body or from a named mapping. "#name#" markers take values from request
 * parameters or page attributes, and results are published under the tag's var. The tests cover
 * paging, single-row reads, counted updates with and without a transaction, and the error when no
 * statement is given.
 */
package cn.com.velnelix.web.taglib.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.velnelix.TestServer;
import cn.com.velnelix.web.taglib.TagEngine;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspTagException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class SqlTagsTest {

	private MockHttpServletRequest request;

	private TagEngine engine;

	@Before
	public void setUp() throws Exception {
		request = TestServer.request("GET", "/list.do", null);
		engine = new TagEngine(new MockPageContext(TestServer.servlet().getServletContext(), request, new MockHttpServletResponse()));
	}

	@Test
	public void queryForListPagesThroughItsPageNumberParameter() throws Exception {
		// The page number is read from the "u_epageNumber" parameter, with the prefix taken from
		// the var "u". Page 2 at size 2 skips ids 1 and 2, so the first row is id 3. The other
		// parameters are carried over URL-encoded as sqlParam, where "a b" becomes "&q=a+b" and
		// the page-number parameter is left out.
		request.addParameter("u_epageNumber", "2");
		request.addParameter("q", "a b");
		QueryForListTag query = new QueryForListTag();
		query.setVar("u");
		query.setPageSize(2);
		engine.run(query, null, "select * from users\norder by id");
		Map<?, ?> result = (Map<?, ?>) engine.attribute("u");
		assertEquals(5L, ((Number) result.get("erecordCount")).longValue());
		assertEquals(2, result.get("epageNumber"));
		assertEquals("&q=a+b", result.get("sqlParam"));
		List<?> rows = (List<?>) result.get("list");
		assertEquals(2, rows.size());
		assertEquals(3, ((Map<?, ?>) rows.get(0)).get("id"));
	}

	@Test
	public void queryForObjectReadsOneRowWithPageValues() throws Exception {
		request.addParameter("id", "1");
		QueryForObjectTag query = new QueryForObjectTag();
		query.setVar("user");
		engine.run(query, null, "select name from users where id=#id#");
		assertEquals("tom", ((Map<?, ?>) engine.attribute("user")).get("name"));
	}

	@Test
	public void updateRunsOneStatementOrSeveralInATransaction() throws Exception {
		engine.page.setAttribute("m", "n1");
		UpdateTag update = new UpdateTag();
		update.setVar("rows");
		// The single insert affects 1 row. The transaction's insert adds a second "n1" row and its
		// delete removes both, so the counts sum to 1 + 2 = 3.
		engine.run(update, null, "insert into logs values(#m#)");
		assertEquals(1, engine.attribute("rows"));
		UpdateTag transaction = new UpdateTag();
		transaction.setVar("rows");
		transaction.setTransaction("true");
		engine.run(transaction, null, "insert into logs values(#m#); delete from logs where msg=#m#");
		assertEquals(3, engine.attribute("rows"));
	}

	@Test
	public void sqlShowsAMappedStatementAndATagNeedsOne() throws Exception {
		SqlTag sql = new SqlTag();
		sql.setName("user.byName");
		// Given a mapping name, the sql tag writes the mapped statement text unchanged, with its
		// markers left in place.
		engine.run(sql, null, (String) null);
		assertEquals("select * from users where name=#name#", engine.output());
		try {
			// A blank body with no mapping name counts as no statement, and the tag fails with the
			// code SQL_NO_STATEMENT.
			engine.run(new QueryForObjectTag(), null, " ");
			fail("a tag without a statement must fail");
		} catch (JspTagException e) {
			assertEquals("SQL_NO_STATEMENT", e.getMessage());
		}
	}
}
