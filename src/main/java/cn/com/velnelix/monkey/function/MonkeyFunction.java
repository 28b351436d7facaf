/*
 * Gives scripts a set of helper calls: fresh empty collections, SQL queries and updates run
 * through one SqlRunner, and in-place sorting of lists or arrays of maps. Every SQL helper hands
 * the runner the context's map as its parameter source, so setContext must be called before any of
 * them, and values stored in that map can be bound by later statements. Overloads without a data
 * source name pass null for it. An SQLException from the runner is rethrown as a MonkeyException
 * carrying its message.
 */
package cn.com.velnelix.monkey.function;

import cn.com.velnelix.core.script.SystemFunction;
import cn.com.velnelix.core.sql.SqlRunner;
import cn.com.velnelix.monkey.core.MonkeyContext;
import cn.com.velnelix.monkey.exception.MonkeyException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 定义系统提供的自定义函数扩展
 * 
 */
public abstract class MonkeyFunction extends SystemFunction {

	private MonkeyContext context;
	/**
	 * Created once per function object and reused by every query and update call.
	 */
	private SqlRunner runner = new SqlRunner();

	public MonkeyContext getContext() {
		return context;
	}

	public void setContext(MonkeyContext context) {
		this.context = context;
	}

	/**
	 * Each of these three calls returns a new, empty mutable collection, so script code never
	 * shares one between calls.
	 */
	public Map<String, Object> mmap() {
		return new HashMap<String, Object>();
	}

	public Set<Object> mset() {
		return new HashSet<Object>();
	}

	public List<Object> mlist() {
		return new ArrayList<Object>();
	}

	public Map q4o(String sql) throws MonkeyException {
		return this.q4o(null, sql);
	}

	@SuppressWarnings("unchecked")
	public Map q4o(String dataSourceName, String sql) throws MonkeyException {
		try {
			return this.runner.queryForMap(dataSourceName, sql, getContext().getContextMap());
		} catch (SQLException e) {
			throw new MonkeyException(e.getMessage());
		}
	}

	public List<?> q4l(String sql) throws MonkeyException {
		return this.q4l(null, sql);
	}

	public List<?> q4l(String dataSourceName, String sql) throws MonkeyException {
		try {
			return this.runner.queryForMapList(dataSourceName, sql, getContext().getContextMap());
		} catch (SQLException e) {
			throw new MonkeyException(e.getMessage());
		}
	}

	public long qcount(String sql) throws MonkeyException {
		return this.qcount(null, sql);
	}

	public long qcount(String dataSourceName, String sql) throws MonkeyException {
		// Wraps the statement as a derived table, e.g. "select id from t " becomes "select
		// count(*) recordCount from (select id from t) easyCountTable"; trim drops the surrounding
		// whitespace before the closing parenthesis is added.
		StringBuffer sqlBuffer = new StringBuffer("select count(*) recordCount from (");
		sqlBuffer.append(sql.trim());
		sqlBuffer.append(") easyCountTable");
		Map<String, Long> record = this.q4o(dataSourceName, sqlBuffer.toString());
		// Reads the count back under the alias recordCount given in the wrapped statement.
		return record.get("recordCount");
	}

	public List<?> q4l(String sql, Integer pageNumber, Integer pageSize) throws MonkeyException {
		return this.q4l(null, sql, pageNumber, pageSize);
	}

	@SuppressWarnings("unchecked")
	public List<?> q4l(String dataSourceName, String sql, Integer pageNumber, Integer pageSize) throws MonkeyException {
		try {
			// A null page number becomes 1 and a null page size becomes 0 before the runner is
			// called.
			int number = pageNumber == null ? 1 : pageNumber;
			int size = pageSize == null ? 0 : pageSize;
			return this.runner.queryForMapList(dataSourceName, sql, number, size, getContext().getContextMap());
		} catch (SQLException e) {
			throw new MonkeyException(e.getMessage());
		}
	}

	public int update(String sql) throws MonkeyException {
		return this.update(null, sql);
	}

	@SuppressWarnings("unchecked")
	public int update(String dataSourceName, String sql) throws MonkeyException {
		try {
			return this.runner.execute(dataSourceName, sql, getContext().getContextMap());
		} catch (SQLException e) {
			throw new MonkeyException(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public void sortInt(Object items, final String name) {
		// Null items or a null or blank name leave the input untouched; items that are neither a
		// List nor a Map[] are ignored as well.
		if ((items == null) || (name == null) || ("".equals(name.trim()))) return;
		if (items instanceof List) {
			Collections.sort((List) items, new Comparator<Map>() {
				public int compare(Map source, Map target) {
					// Compares by parsing each map's value under name as an integer from its text,
					// so "9" sorts before "10"; every element needs a value there whose text
					// parses as an int.
					return Integer.valueOf(source.get(name).toString()) - Integer.valueOf(target.get(name).toString());
				}
			});
		} else if (items instanceof Map[]) {
			Arrays.sort((Map[]) items, new Comparator<Map>() {
				public int compare(Map source, Map target) {
					return Integer.valueOf(source.get(name).toString()) - Integer.valueOf(target.get(name).toString());
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public void sort(Object items, final String name) {
		if ((items == null) || (name == null) || ("".equals(name.trim()))) return;
		if (items instanceof List) {
			List list = (List) items;
			// Returning early on an empty list keeps the get(0) below from failing.
			if (list.isEmpty()) return;
			// Only the first element's value picks the comparator: an Integer gives numeric order,
			// anything else, Long included, gives text order, where "10" sorts before "9".
			Object obj = ((Map) list.get(0)).get(name);
			if (obj instanceof Integer) {
				Collections.sort(list, new Comparator<Map>() {
					public int compare(Map source, Map target) {
						return Integer.valueOf(source.get(name).toString()) - Integer.valueOf(target.get(name).toString());
					}
				});
			} else {
				Collections.sort(list, new Comparator<Map>() {
					public int compare(Map source, Map target) {
						return source.get(name).toString().compareTo(target.get(name).toString());
					}
				});
			}
		} else if (items instanceof Map[]) {
			Map[] arr = (Map[]) items;
			// Same early return and first-element choice as the List branch, applied to the array
			// in place.
			if (arr.length == 0) return;
			Object obj = arr[0].get(name);
			if (obj instanceof Integer) {
				Arrays.sort(arr, new Comparator<Map>() {
					public int compare(Map source, Map target) {
						return Integer.valueOf(source.get(name).toString()) - Integer.valueOf(target.get(name).toString());
					}
				});
			} else {
				Arrays.sort(arr, new Comparator<Map>() {
					public int compare(Map source, Map target) {
						return source.get(name).toString().compareTo(target.get(name).toString());
					}
				});
			}
		}
	}
}
