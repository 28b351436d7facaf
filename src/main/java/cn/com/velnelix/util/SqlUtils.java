/*
 * Static JDBC helpers: normalising whitespace in SQL text, turning #name# markers into positional
 * ? placeholders, and reading schema, table and column names from database metadata. The metadata
 * readers close any ResultSet they open themselves but leave connections and statements to the
 * caller, and rewrap an SQLException with a descriptive message while keeping it as the cause.
 */
package cn.com.velnelix.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

public class SqlUtils {

	public static String characterConversion(String sql) {
		// Each carriage return, line feed and tab becomes one space, so a CRLF turns into two
		// spaces and the length is unchanged.
		return sql.replaceAll("\r", " ").replaceAll("\n", " ").replaceAll("\t", " ");
	}

	public static String parseParameter(String sqlStatement, List<String> parameterNames) {
		StringBuffer sql = new StringBuffer();
		// Pieces at odd positions are literal SQL and pieces at even positions are parameter
		// names: "a=#x# and b=#y#" splits into ["a=", "x", " and b=", "y"] and yields "a=? and
		// b=?", with x and y appended to parameterNames in that order.
		String[] sqlArray = sqlStatement.split("#");
		for (int i = 1; i <= sqlArray.length; i++) {
			if (i % 2 == 1) {
				sql.append(sqlArray[(i - 1)]);
			} else {
				sql.append("?");
				parameterNames.add(sqlArray[(i - 1)]);
			}
		}
		return sql.toString();
	}

	public static DatabaseMetaData getMetaData(Connection conn) throws SQLException {
		// A null connection fails with IllegalArgumentException, which the SQLException handlers
		// of the metadata readers do not catch.
		if (conn == null) throw new IllegalArgumentException("数据库联系不能为空");
		return conn.getMetaData();
	}

	public static List getSchemas(Connection conn) throws SQLException {
		List<String> schemas = new ArrayList<String>();
		ResultSet dbschemas = null;
		try {
			DatabaseMetaData dbmeta = getMetaData(conn);
			dbschemas = dbmeta.getSchemas();
			while (dbschemas.next()) schemas.add(dbschemas.getString(1));
			return schemas;
		} catch (SQLException e) {
			throw new SQLException("获得数据库中使用的模式名称出错==>" + e.toString(), e);
		} finally {
			DbUtils.closeQuietly(dbschemas);
		}
	}

	public static List<Map> getTables(Connection conn, String schema, String type) throws SQLException {
		if (schema == null) throw new IllegalArgumentException("数据库模式名称不能为空");
		List<Map> tables = new ArrayList<Map>();
		ResultSet dbtables = null;
		try {
			DatabaseMetaData dbmeta = getMetaData(conn);
			if (type == null) {
				dbtables = dbmeta.getTables(null, schema, null, null);
			} else
				dbtables = dbmeta.getTables(null, schema, null, type.toUpperCase().split(","));
			while (dbtables.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("schem", dbtables.getString("TABLE_SCHEM"));
				map.put("name", dbtables.getString("TABLE_NAME"));
				map.put("type", dbtables.getString("TABLE_TYPE"));
				tables.add(map);
			}
			return tables;
		} catch (SQLException e) {
			throw new SQLException("获得数据库连接中的表名称出错==>" + e.toString(), e);
		} finally {
			DbUtils.closeQuietly(dbtables);
		}
	}

	public static List<String> getColumnNames(PreparedStatement stmt) throws SQLException {
		ResultSet rs = null;
		try {
			// Runs the query only to reach its result-set metadata; the result set is closed here
			// but the statement is not.
			rs = stmt.executeQuery();
			return getColumnNames(rs);
		} catch (SQLException e) {
			throw new SQLException("获取指定查询语句中列的名称出错==>" + e.toString(), e);
		} finally {
			DbUtils.closeQuietly(rs);
		}
	}

	public static List<String> getColumnNames(ResultSet rs) throws SQLException {
		List<String> columnNames = new ArrayList<String>();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();
			for (int i = 1; i <= cols; i++)
				columnNames.add(rsmd.getColumnName(i));
			return columnNames;
		} catch (SQLException e) {
			throw new SQLException("获取指定结果集中列的名称出错==>" + e.toString(), e);
		}
	}

}
