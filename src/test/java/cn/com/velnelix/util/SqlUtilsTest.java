/*
 * Checks SqlUtils table and column metadata against the shared H2 database, and its rewriting of
 * #name# parameters.
 */
package cn.com.velnelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.velnelix.TestDatabase;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SqlUtilsTest {

	@Test
	public void readsTablesAndColumnsFromTheDatabase() throws Exception {
		try (Connection conn = TestDatabase.dataSource().getConnection()) {
			List<String> names = new ArrayList<String>();
			for (Map table : SqlUtils.getTables(conn, "PUBLIC", "table")) {
				names.add((String) table.get("name"));
			}
			// H2 stores unquoted names in upper case, so the table is USERS and the columns are ID
			// and NAME.
			assertTrue(names.contains("USERS"));
			assertEquals(Arrays.asList("ID", "NAME"), SqlUtils.getColumnNames(conn.prepareStatement("select id, name from users")));
		}
	}

	@Test
	public void parseParameterCollectsNamesInOrder() {
		List<String> names = new ArrayList<String>();
		assertEquals("a=? and b=? and c=?", SqlUtils.parseParameter("a=#x# and b=#y# and c=#x#", names));
		// A name used twice is recorded twice, one entry per ? in order, so the bind positions
		// line up.
		assertEquals(Arrays.asList("x", "y", "x"), names);
	}
}
