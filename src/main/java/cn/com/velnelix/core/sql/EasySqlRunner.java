/*
 * Runs SQL over commons-dbutils QueryRunner on connections opened by data source name through the
 * shared context. Each call opens a connection, logs the SQL with parameters inlined, executes it
 * and closes the connection in a finally block. Paged queries wrap the SQL in a per-database
 * template read from configuration. executet runs semicolon-separated statements in one
 * transaction. openConnection stores the database product name in a field that the paging and
 * binding steps read afterward, so it must run first.
 */
package cn.com.velnelix.core.sql;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.script.EasyScript;
import cn.com.velnelix.core.script.EasyScriptContext;
import cn.com.velnelix.util.ArrayUtils;
import cn.com.velnelix.util.SqlUtils;
import cn.com.velnelix.util.StringUtils;
import cn.com.velnelix.web.taglib.function.Functions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasySqlRunner extends QueryRunner {

  protected final Log logger = LogFactory.getLog(getClass());

  protected final EasyScript escript = new EasyScript();

  /**
   * Overwritten by every openConnection, so it always reflects the most recent connection opened
   * by this instance.
   */
  private String databaseProductName;

  protected <T> T query(String dataSourceName, String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {
    T result = null;
    Connection conn = openConnection(dataSourceName);
    try {
      logger.debug("SQL:" + createLogSql(sql, params));
      result = query(conn, sql.trim(), rsh, params);
    } finally {
      close(conn);
    }
    return result;
  }

  /**
   * The template key ends with the product name of the connection just opened. Each ${expr}
   * becomes a ? and is evaluated against pageNumber and pageSize. The template's values are
   * appended after the caller's parameters: caller [a] plus two expressions gives [a, v1, v2].
   * Every ${} in the template must therefore follow $sql.
   */
  protected <T> T query(ResultSetHandler<T> rsh, String dataSourceName, String sql, int pageNumber, int pageSize, Object... params) throws SQLException {
    Connection conn = openConnection(dataSourceName);
    String pageSqlIdentifier = "easy.datasource.database.pagesql." + databaseProductName;
    String pageSql = EasyContext.getContext().getConfiguration().getProperty(pageSqlIdentifier);
    if (pageSql == null) {
      // The connection is closed here because the try/finally below has not been entered yet.
      close(conn);
      throw new SQLException("Null pageSql");
    }
    String open = "${";
    String close = "}";
    EasyScriptContext context = new EasyScriptContext();
    context.set("pageNumber", pageNumber);
    context.set("pageSize", pageSize);
    List<String> pageSqlParameterExpressions = new ArrayList<String>();
    pageSql = StringUtils.replaceAndsubstringsBetween(pageSql, open, close, "?", pageSqlParameterExpressions);
    // Every literal "$sql" occurrence receives the trimmed query text.
    pageSql = pageSql.replace("$sql", sql.trim());
    int pageSqlParameterSize = pageSqlParameterExpressions.size();
    Object[] pageSqlParameters = new Object[pageSqlParameterSize];
    for (int i = 0; i < pageSqlParameterSize; i++) {
      pageSqlParameters[i] = escript.evaluateScript(pageSqlParameterExpressions.get(i), context);
    }
    T result = null;
    Object[] finalParameters = ArrayUtils.addAll(params, pageSqlParameters);
    try {
      logger.debug("SQL:" + createLogSql(pageSql, finalParameters));
      result = query(conn, pageSql.trim(), rsh, finalParameters);
    } finally {
      close(conn);
    }
    return result;
  }

  protected int update(String dataSourceName, String sql, Object... params) throws SQLException {
    int rows = 0;
    Connection conn = openConnection(dataSourceName);
    try {
      logger.debug("SQL:" + createLogSql(sql, params));
      rows = update(conn, sql, params);
    } catch (SQLException e) {
      throw e;
    } finally {
      close(conn);
    }
    return rows;
  }

  /**
   * Splits on every ";" and gives each non-empty piece as many parameters, in order, as it has "?"
   * characters. For example, "insert into a values(?,?); update b set x=?" with [p0, p1, p2] binds
   * p0 and p1 to the insert and p2 to the update. Leftover parameters are ignored. Returns the sum
   * of all update counts.
   */
  public int executet(String dataSourceName, String sql, Object... parameters) throws SQLException {
    Connection conn = openConnection(dataSourceName);
    if (conn == null) {
      throw new SQLException("Null connection");
    }
    if (sql == null) {
      close(conn);
      throw new SQLException("Null SQL statement");
    }
    int rows = 0;
    String[] sqls = Functions.split(Functions.trim(sql), ";");
    int count = Functions.length(sqls);
    if (count > 0) {
      int paramIndex = 0;
      int parametersNum = Functions.length(parameters);
      List<PreparedStatement> statements = new ArrayList<PreparedStatement>();
      try {
        // With auto-commit off, all pieces commit together or roll back together.
        conn.setAutoCommit(false);
        logger.debug("SQL Transaction Begin");
        for (int i = 0; i < count; i++) {
          if (Functions.notEmpty(Functions.trim(sqls[i]))) {
            List statementParams = new ArrayList<>();
            int lenj = Functions.numberOf(sqls[i], "?");
            for (int j = 0; j < lenj; j++) {
              if (paramIndex >= parametersNum) {
                // Too few parameters aborts the whole batch, and the catch below rolls back the
                // pieces already executed.
                throw new SQLException("Parameters are less");
              }
              statementParams.add(parameters[paramIndex++]);
            }
            logger.debug("SQL:" + createLogSql(sqls[i], statementParams.toArray()));
            PreparedStatement statement = prepareStatement(conn, sqls[i]);
            fillStatement(statement, statementParams.toArray());
            statements.add(statement);
            rows += statement.executeUpdate();
          }
        }
        logger.debug("SQL Transaction End");
        conn.commit();
      } catch (SQLException e) {
        conn.rollback();
        // QueryRunner.rethrow always throws an SQLException that includes the SQL and parameters,
        // so the return is not reached on failure.
        rethrow(e, sql, parameters);
      } finally {
        try {
          // Nested finally blocks ensure the statements and the connection still close even if
          // restoring auto-commit throws.
          conn.setAutoCommit(true);
        } finally {
          for (PreparedStatement pstmt : statements) {
            close(pstmt);
          }
          close(conn);
        }
      }
    } else {
      close(conn);
    }
    return rows;
  }

  public Connection openConnection(String dataSourceName) throws SQLException {
    EasyDataSource eds = EasyContext.getContext().getDataSource(dataSourceName);
    if (eds == null) {
      throw new SQLException("Null EasyDataSource");
    }
    Connection conn = eds.getConnection();
    if (conn == null) {
      throw new SQLException("Null connection");
    }
    // The trimmed name serves both as the paging configuration key suffix and for the "hive"
    // prefix check in fillStatement.
    databaseProductName = conn.getMetaData().getDatabaseProductName().trim();
    return conn;
  }

  @Override
  public void fillStatement(PreparedStatement stmt, Object... params) throws SQLException {
    // The check is case-sensitive. Products whose name starts with "hive" bind each value through
    // setObject below instead of QueryRunner's own binding.
    if (!databaseProductName.startsWith("hive")) {
      super.fillStatement(stmt, params);
    } else {
      if (params == null) {
        return;
      }
      for (int i = 0; i < params.length; i++) {
        setObject(stmt, i + 1, params[i]);
      }

    }
  }

  /**
   * Null is bound as an empty string. Checks run in the order Boolean, Long, Integer, Double,
   * Float, String, and a value of any other type is not bound.
   */
  public void setObject(PreparedStatement stmt, int index, Object param) throws SQLException {
    if (param == null) {
      param = "";
    }
    if (Boolean.class.isInstance(param) || boolean.class.isInstance(param)) {
      stmt.setBoolean(index, (Boolean) param);
    } else if (Long.class.isInstance(param) || long.class.isInstance(param)) {
      stmt.setLong(index, (Long) param);
    } else if (Integer.class.isInstance(param) || int.class.isInstance(param)) {
      stmt.setInt(index, (Integer) param);
    } else if (Double.class.isInstance(param) || double.class.isInstance(param)) {
      stmt.setDouble(index, (Double) param);
    } else if (Float.class.isInstance(param) || float.class.isInstance(param)) {
      stmt.setFloat(index, (Float) param);
    } else if (param instanceof String) {
      stmt.setString(index, String.valueOf(param));
    }
  }

  /**
   * Builds a log line only, never the executed SQL. For example, "a=? and b=?" with ["x", 5] logs
   * "a='x' and b=5". Strings are quoted and other values appended as-is. The loop stops once the
   * parameters run out, and extra parameters are ignored.
   */
  private String createLogSql(String sql, Object... parameters) {
    sql = SqlUtils.characterConversion(sql).trim();
    if (parameters == null || parameters.length < 1) {
      return sql;
    }
    StringBuffer logSql = new StringBuffer();
    String[] sqlArr = sql.split("\\?");
    int size = parameters.length;
    for (int i = 0; i < sqlArr.length; i++) {
      logSql.append(sqlArr[i]);
      if (i == size) {
        break;
      }
      if (parameters[i] instanceof String) {
        logSql.append("'");
        logSql.append(parameters[i]);
        logSql.append("'");
      } else {
        logSql.append(parameters[i]);
      }
    }
    return logSql.toString();
  }
}
