/*
 * Runs SqlRunner against the shared H2 data source, which setUp places in EasyContext before any
 * test. The tests cover named #...# parameters, {...} blocks dropped when their parameter is
 * empty, and %{...} script blocks that write statement text. They also cover paging, several
 * statements in one transaction, named statements from a mapping file, and the debug pool that
 * reloads a changed mapping. The users rows are only read here, while logs is written.
 */
package cn.com.velnelix.core.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.velnelix.TestDatabase;
import cn.com.velnelix.core.EasyContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlRunnerTest {

	private final SqlRunner runner = new SqlRunner();

	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty map.
	 */
	private final Map<String, Object> parameters = new HashMap<String, Object>();

	@BeforeClass
	public static void setUp() throws SQLException {
		TestDatabase.useInContext();
	}

	@Test
	public void bindsParametersAndDropsBlocksWhoseParameterIsEmpty() throws SQLException {
		parameters.put("name", "tom");
		parameters.put("age", "");
		// name is set, so its block stays; age is the empty string, so its block is dropped and
		// only where 1=1 and name=? remains, which matches tom alone.
		List<?> rows = runner.queryForMapList("select * from users where 1=1 {and name=#name#} {and age=#age#}", parameters);
		assertEquals(1, rows.size());
		// The row is read by AGE here and by name below, so row keys are expected to match columns
		// regardless of case.
		assertEquals(20, ((Map<?, ?>) rows.get(0)).get("AGE"));
		assertEquals("tom", runner.queryForMap("select name from users where id=#id#", map("id", 1)).get("name"));
	}

	@Test
	public void scriptBlockWritesStatementText() throws SQLException {
		parameters.put("ids", "2,3");
		// The loop writes "2,3," and the last echo adds 0, giving id in (2,3,0); no row has id 0,
		// so the extra value only closes the list.
		List<?> rows = runner.queryForMapList("select * from users where id in (%{for(i : split(ids, ',')) { echo('%s,', i) } echo('0')}) order by id", parameters);
		assertEquals(2, rows.size());
		assertEquals("ann", ((Map<?, ?>) rows.get(0)).get("name"));
	}

	@Test
	public void pagesWithTheH2Template() throws SQLException {
		// All five rows have age above 10; with 2 and 2 the first two rows are skipped and two are
		// taken, ids 3 and 4.
		List<?> rows = runner.queryForMapList(null, "select * from users where age > #age# order by id", 2, 2, map("age", 10));
		assertEquals(2, rows.size());
		assertEquals(3, ((Map<?, ?>) rows.get(0)).get("id"));
		assertEquals(4, ((Map<?, ?>) rows.get(1)).get("id"));
	}

	@Test
	public void executetRunsAllStatementsInOneTransaction() throws SQLException {
		parameters.put("a", "t1");
		parameters.put("b", "t2");
		// Each insert counts one row, so 2 is returned.
		assertEquals(2, runner.executet("insert into logs values(#a#); insert into logs values(#b#)", parameters));
		// t2 is renamed t3, leaving t1 and t3 in the table.
		assertEquals(1, runner.execute("update logs set msg='t3' where msg=#b#", parameters));
		try {
			runner.executet("insert into logs values(#a#); insert into nothing values(#b#)", parameters);
			fail("the second statement must fail");
		} catch (SQLException e) {
			// the first insert is rolled back with it
		}
		// t1 and t3 both match 't%'; a t1 left over from the failed call would make the count 3.
		assertEquals(2L, ((Number) runner.queryForMap("select count(*) c from logs where msg like 't%'", parameters).get("c")).longValue());
		assertEquals(1L, ((Number) runner.queryForMap("select count(*) c from logs where msg='t3'", parameters).get("c")).longValue());
	}

	@Test
	public void runsANamedStatementOfAMappingFile() throws SQLException {
		// The mapping is added to the context pool first, and the statement is then found by
		// namespace and name.
		EasyContext.getContext().getSqlPool().add("mapping/user.xml");
		Map<?, ?> row = runner.queryForMap(runner.sql("user.byName"), map("name", "bob"));
		assertEquals(3, row.get("id"));
	}

	@Test
	public void debugPoolReloadsAChangedMapping() throws Exception {
		Path file = Paths.get(getClass().getResource("/").toURI()).resolve("reload.xml");
		Files.write(file, "<mapping namespace=\"r\"><sql name=\"q\">one</sql></mapping>".getBytes("UTF-8"));
		EasySqlPoolDebug pool = new EasySqlPoolDebug();
		pool.add("reload.xml");
		assertEquals("one", pool.getSql("r.q").getContent());
		Files.write(file, "<mapping namespace=\"r\"><sql name=\"q\">two</sql></mapping>".getBytes("UTF-8"));
		// Pushing the time 10 seconds ahead makes the change visible even when both writes fall
		// within the file system's timestamp resolution.
		FileTime changed = FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 10000);
		Files.setLastModifiedTime(file, changed);
		assertEquals("two", pool.getSql("r.q").getContent());
		// The pool records the new modification time for the mapping it reloaded.
		assertEquals(changed, pool.getMappings().get(0).getLastModifiedTime());
	}

	/**
	 * Builds a one-entry mutable map for a single named parameter.
	 */
	private static Map<String, Object> map(String name, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(name, value);
		return map;
	}
}
