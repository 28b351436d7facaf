/*
 * Turns escript SQL templates into JDBC statements and runs them. The Map-taking methods call
 * parseSqlScript with a fresh list, then pass the finished SQL and that list, as an array, to
 * update, executet or query. parseSqlScript renders the template with the script context and drops
 * each {...} block in which a #...# expression is empty. It then turns each remaining #...# into ?
 * and collects its value in order. The deprecated overloads take positional parameters and skip
 * this parsing, so their SQL must already use ? placeholders. Overloads without a data-source name
 * pass null for it.
 */
package cn.com.velnelix.core.sql;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.script.EasyScriptContext;
import cn.com.velnelix.core.script.EasyScriptParser;
import cn.com.velnelix.exception.ParserException;
import cn.com.velnelix.parser.Replacement;
import cn.com.velnelix.util.Assert;
import cn.com.velnelix.util.CompilerUtils;
import cn.com.velnelix.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * 此处核心功能；初步完成escript的编译<br>
 */
public class SqlRunner extends EasySqlRunner {
	/**
	 * 脚本解析器
	 */
	private final EasyScriptParser scriptParser = new EasyScriptParser(escript);

	/**
	 * @param sqlStatement parameterMap sqlParameters
	 * @return 将sqlScript解析为符合规范的SQL语句，并非最后编译结果
	 * @throws SQLException 
	 */
	public String parseSqlScript(String sqlStatement, final Map<String, Object> parameterMap, final List<Object> sqlParameters) throws SQLException {
		// Both are checked before any rendering. sqlParameters is filled in place, so the caller
		// must pass a mutable list, normally empty, because its order becomes the order of the ?
		// placeholders.
		Assert.notNull(parameterMap, "parameterMap must not be null");
		Assert.notNull(sqlParameters, "sqlParameters must not be null");

		final EasyScriptContext context = escript.getScriptContext(parameterMap);
		// The script is rendered first, so the {...} and #...# passes below work on its output
		// rather than on the raw statement.
		String sql = scriptParser.toString(sqlStatement, context);
		try {
			// Handles optional blocks. With name evaluating to "", "where 1=1 {and name=#name#}"
			// loses the whole block. With "bob", the block text is returned unchanged and the next
			// pass handles it.
			sql = CompilerUtils.replaceBetween(sql, "{", "}", new Replacement() {
				public String parse(int index, int start, int end, String snippet) {
					String[] sqlParameterExpressions = StringUtils.substringsBetween(snippet, "#", "#");
					if (sqlParameterExpressions != null) {
						int len = sqlParameterExpressions.length;
						for (int i = 0; i < len; i++) {
							// Only a result equal to the String "" or "null" removes the block;
							// any other value keeps it. Each expression is evaluated once per
							// comparison.
							if ("".equals(escript.evaluateScript(sqlParameterExpressions[i], context)) || "null".equals(escript.evaluateScript(sqlParameterExpressions[i], context))) {
								// One empty expression drops the whole block, including any other
								// conditions it holds.
								return "";
							}
						}
					}
					return snippet;
				}
			});
			// Runs after the block pass, so expressions inside dropped blocks add no parameter.
			// "a=#x# and b=#y#" with x=1 and y=2 becomes "a=? and b=?", and sqlParameters gets [1,
			// 2] in order of appearance.
			return CompilerUtils.replaceBetween(sql, "#", "#", new Replacement() {
				public String parse(int index, int start, int end, String snippet) {
					sqlParameters.add(escript.evaluateScript(snippet, context));
					return "?";
				}
			});
		} catch (ParserException e) {
			// Callers see only SQLException, which carries the parser's message but not the
			// original exception as its cause.
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 影响行数
	 * @throws SQLException
	 */
	public int execute(String sql, Map parameterMap) throws SQLException {
		return execute(null, sql, parameterMap);
	}

	/**
	 * 增删改操作
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 影响行数
	 * @throws SQLException
	 */
	public int execute(String dataSourceName, String sql, Map parameterMap) throws SQLException {
		List<Object> sqlParameters = new ArrayList<Object>();
		// A new list for each call, so parameters from different statements never mix.
		sql = parseSqlScript(sql, parameterMap, sqlParameters);
		return update(dataSourceName, sql, sqlParameters.toArray());
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句
	 * @param parameter
	 *            参数
	 * @return 影响行数
	 * @throws SQLException
	 */
	@Deprecated
	public int execute(String sql, Object parameter) throws SQLException {
		// The SQL is passed on unparsed, so #...# and {...} stay literal text. A null parameter is
		// rejected rather than bound as a single SQL NULL.
		Assert.notNull(parameter, "参数不能为null");
		return update((String) null, sql, new Object[] { parameter });
	}

	/**
	 * 增删改操作
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param parameter
	 *            参数
	 * @return 影响行数
	 * @throws SQLException
	 */
	@Deprecated
	public int execute(String dataSourceName, String sql, Object parameter) throws SQLException {
		Assert.notNull(parameter, "参数不能为null");
		return update(dataSourceName, sql, new Object[] { parameter });
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句
	 * @param parameters
	 *            参数
	 * @return 影响行数
	 * @throws SQLException
	 */
	@Deprecated
	public int execute(String sql, Object... parameters) throws SQLException {
		// Passed through without a null check; a null array reaches update unchanged.
		return update((String) null, sql, parameters);
	}

	/**
	 * 增删改操作
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param parameters
	 *            参数
	 * @return 影响行数
	 * @throws SQLException
	 */
	@Deprecated
	public int execute(String dataSourceName, String sql, Object... parameters) throws SQLException {
		return update(dataSourceName, sql, parameters);
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @return 影响行数
	 * @throws SQLException
	 */
	public int executet(String sql) throws SQLException {
		return executet(null, sql);
	}

	/**
	 * 增删改操作
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @return 影响行数
	 * @throws SQLException
	 */
	public int executet(String dataSourceName, String sql) throws SQLException {
		// The Object[] cast keeps this call off the Map overload, so the statement runs without
		// script parsing and with a null parameter array.
		return executet(dataSourceName, sql, (Object[]) null);
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 影响行数
	 * @throws SQLException
	 */
	public int executet(String sql, Map<String, Object> parameterMap) throws SQLException {
		return executet(null, sql, parameterMap);
	}

	/**
	 * 增删改操作
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 影响行数
	 * @throws SQLException
	 */
	public int executet(String dataSourceName, String sql, Map<String, Object> parameterMap) throws SQLException {
		List<Object> sqlParameters = new ArrayList<Object>();
		sql = parseSqlScript(sql, parameterMap, sqlParameters);
		// The collected values become the positional array that matches the ? placeholders
		// produced above.
		return executet(dataSourceName, sql, sqlParameters.toArray());
	}

	/**
	 * 根据语句标识key返回Map结果
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @return 查询结果
	 * @throws SQLException
	 */
	public Map queryForMap(String sql) throws SQLException {
		// The Object[] cast picks the varargs overload over the single-Object one, which would
		// reject the null through Assert.
		return queryForMap(null, sql, (Object[]) null);
	}

	/**
	 * 根据语句标识key和参数返回Map结果
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 查询结果
	 * @throws SQLException
	 */
	public Map queryForMap(String sql, Map parameterMap) throws SQLException {
		return queryForMap(null, sql, parameterMap);
	}

	/**
	 * 根据语句标识key和参数返回Map结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 查询结果
	 * @throws SQLException
	 */
	public Map queryForMap(String dataSourceName, String sql, Map parameterMap) throws SQLException {
		List<Object> sqlParameters = new ArrayList<Object>();
		sql = parseSqlScript(sql, parameterMap, sqlParameters);
		// Parsed SQL and ordered values go to the array overload, which builds the row map.
		return queryForMap(dataSourceName, sql, sqlParameters.toArray());
	}

	/**
	 * 根据语句和参数返回Map结果
	 * 
	 * @param sql
	 *            语句
	 * @param parameter
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public Map queryForMap(String sql, Object parameter) throws SQLException {
		// A single Object resolves to the three-argument Object overload, so null is rejected
		// there.
		return queryForMap(null, sql, parameter);
	}

	/**
	 * 根据语句和参数返回Map结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param parameter
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public Map queryForMap(String dataSourceName, String sql, Object parameter) throws SQLException {
		Assert.notNull(parameter, "参数不能为null");
		return queryForMap(dataSourceName, sql, new Object[] { parameter });
	}

	/**
	 * 根据语句和参数返回Map结果
	 * 
	 * @param sql
	 *            语句
	 * @param parameters
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public Map queryForMap(String sql, Object... parameters) throws SQLException {
		return queryForMap(null, sql, parameters);
	}

	/**
	 * 根据语句和参数返回Map结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param parameters
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public Map queryForMap(String dataSourceName, String sql, Object... parameters) throws SQLException {
		// MapHandler converts only the first row, using EasyRowProcessor, and returns null when
		// the result set is empty.
		return query(dataSourceName, sql, new MapHandler(new EasyRowProcessor()), parameters);
	}

	/**
	 * 根据语句标识key返回List<Map>结果
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @return 查询结果
	 * @throws SQLException
	 */
	public List<?> queryForMapList(String sql) throws SQLException {
		// Same cast as in queryForMap: it selects the array overload with no parameters.
		return queryForMapList(null, sql, (Object[]) null);
	}

	/**
	 * 根据语句标识key和参数返回List<Map>结果
	 * 
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 查询结果
	 * @throws SQLException
	 */
	public List<?> queryForMapList(String sql, Map parameterMap) throws SQLException {
		return queryForMapList(null, sql, parameterMap);
	}

	/**
	 * 根据语句标识key和参数返回List<Map>结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句标识key或SQL脚本
	 * @param parameterMap
	 *            脚本解析上下文
	 * @return 查询结果
	 * @throws SQLException
	 */
	public List<?> queryForMapList(String dataSourceName, String sql, Map parameterMap) throws SQLException {
		List<Object> sqlParameters = new ArrayList<Object>();
		sql = parseSqlScript(sql, parameterMap, sqlParameters);
		// Parsed SQL and collected values go to the array overload below.
		return queryForMapList(dataSourceName, sql, sqlParameters.toArray());
	}

	/**
	 * 根据语句和参数返回List<Map>结果
	 * 
	 * @param sql
	 *            语句
	 * @param parameter
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public List<?> queryForMapList(String sql, Object parameter) throws SQLException {
		return queryForMapList(null, sql, parameter);
	}

	/**
	 * 根据语句和参数返回List<Map>结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param parameter
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public List<?> queryForMapList(String dataSourceName, String sql, Object parameter) throws SQLException {
		Assert.notNull(parameter, "参数不能为null");
		return queryForMapList(dataSourceName, sql, new Object[] { parameter });
	}

	/**
	 * 根据语句和参数返回List<Map>结果
	 * 
	 * @param sql
	 *            语句
	 * @param parameters
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public List<?> queryForMapList(String sql, Object... parameters) throws SQLException {
		return queryForMapList(null, sql, parameters);
	}

	/**
	 * 根据语句和参数返回List<Map>结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param parameters
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public List<?> queryForMapList(String dataSourceName, String sql, Object... parameters) throws SQLException {
		// MapListHandler turns every row into a map through EasyRowProcessor, giving an empty list
		// when no rows match.
		return query(dataSourceName, sql, new MapListHandler(new EasyRowProcessor()), parameters);
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句
	 * @param params
	 *            参数
	 * @return 影响行数
	 * @throws SQLException
	 */
	@Deprecated
	public int update(String sql, Object... params) throws SQLException {
		// The (String) null cast selects the overload that takes a data-source name, so the
		// default source is used.
		return update((String) null, sql, params);
	}

	/**
	 * 增删改操作
	 * 
	 * @param sql
	 *            语句
	 * @param param
	 *            参数
	 * @return 影响行数
	 * @throws SQLException
	 */
	@Deprecated
	public int update(String sql, Object param) throws SQLException {
		// Wrapping in Object[] routes the call to the varargs update rather than back to this
		// method. Unlike the execute overloads, a null param is not checked and is sent as one
		// null value.
		return update(sql, new Object[] { param });
	}

	/**
	 * 根据语句和参数返回分页List<Map>结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @param parameterMap
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<?> queryForMapList(String dataSourceName, String sql, int pageNumber, int pageSize, Map parameterMap) throws SQLException {
		List<Object> sqlParameters = new ArrayList<Object>();
		sql = parseSqlScript(sql, parameterMap, sqlParameters);
		// Parsing happens before paging arguments are applied, so pageNumber and pageSize never
		// appear in sqlParameters.
		return queryForMapList(dataSourceName, sql, pageNumber, pageSize, sqlParameters.toArray());
	}

	/**
	 * 根据语句和参数返回分页List<Map>结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @param param
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public List<?> queryForMapList(String dataSourceName, String sql, int pageNumber, int pageSize, Object param) throws SQLException {
		Assert.notNull(param, "参数不能为null");
		// The Object[] wrap sends the call to the varargs paging overload; a null param is
		// rejected first.
		return queryForMapList(dataSourceName, sql, pageNumber, pageSize, new Object[] { param });
	}

	/**
	 * 根据语句和参数返回分页List<Map>结果
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            语句
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @param params
	 *            参数
	 * @return 查询结果
	 * @throws SQLException
	 */
	@Deprecated
	public List<?> queryForMapList(String dataSourceName, String sql, int pageNumber, int pageSize, Object... params) throws SQLException {
		// Unlike the other query calls, the handler comes first in this query overload, followed
		// by the page number and page size.
		return query(new MapListHandler(new EasyRowProcessor()), dataSourceName, sql, pageNumber, pageSize, params);
	}

	/**
	 * 获取sql标识key对应的sql语句
	 * @param name sql标识key
	 * @return sql语句
	 */
	public String sql(String name) {
		// Only looks up the named statement in the global EasyContext; the returned text is
		// neither rendered nor parsed.
		return EasyContext.getContext().getSql(name);
	}
}
