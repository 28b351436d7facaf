/*
 * Describes a data source either from a comma-separated "type,name[,db]" string or from a
 * DataSource handed in directly. The real DataSource is resolved lazily on the first getDataSource
 * call. The "spring" type looks the name up as a bean in the web application context, and "jndi"
 * looks it up through an InitialContext. getConnection triggers that resolution and then draws
 * connections from the cached field.
 */
package cn.com.velnelix.core.sql;

import cn.com.velnelix.core.EasyContext;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class EasyDataSource {

  private String dataSourceType;

  private String dataSourceName;

  private String dataSourceDB;

  private DataSource dataSource;

  public EasyDataSource(String dataSourceString) {
    parseDataSource(dataSourceString);
  }

  /**
   * The type "application" matches neither lookup branch, so the given DataSource is the only one
   * used. If it is null, getConnection throws SQLException.
   */
  public EasyDataSource(String dataSourceName, DataSource dataSource) {
    this.dataSourceType = "application";
    this.dataSourceName = dataSourceName;
    this.dataSource = dataSource;
  }

  public String getDataSourceType() {
    return dataSourceType;
  }

  public void setDataSourceType(String dataSourceType) {
    this.dataSourceType = dataSourceType;
  }

  public String getDataSourceName() {
    return dataSourceName;
  }

  public void setDataSourceName(String dataSourceName) {
    this.dataSourceName = dataSourceName;
  }

  public String getDataSourceDB() {
    return dataSourceDB;
  }

  public void setDataSourceDB(String dataSourceDB) {
    this.dataSourceDB = dataSourceDB;
  }

  /**
   * Once resolved, the DataSource is cached in the field, so the lookup runs at most once per
   * successful resolution. Types other than "spring" and "jndi" leave it null.
   */
  public DataSource getDataSource() throws NamingException {
    if (dataSource == null) {
      if ("spring".equals(dataSourceType)) {
        dataSource = getSpringDataSource(EasyContext.getContext().getServletcontext());
      } else if ("jndi".equals(dataSourceType)) {
        dataSource = getContainerDataSource();
      }
    }
    return dataSource;
  }
  
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * For example, "spring, myDs, mysql" gives type "spring", name "myDs" and DB "mysql". Parts are
   * trimmed. The DB is set only when there are exactly three parts, so four or more parts leave it
   * null.
   */
  private void parseDataSource(String dataSource) {
    if (dataSource == null) {
      throw new IllegalArgumentException("没有找到数据源" + dataSource);
    }
    String[] info = dataSource.split(",");
    if (info.length < 2) {
      throw new IllegalArgumentException("数据源" + dataSource + "配置格式有误");
    }
    dataSourceType = info[0].trim();
    dataSourceName = info[1].trim();
    if (info.length == 3) {
      dataSourceDB = info[2].trim();
    }
  }

  private DataSource getSpringDataSource(ServletContext servletcontext) {
    return (DataSource) WebApplicationContextUtils.getRequiredWebApplicationContext(servletcontext).getBean(dataSourceName);
  }

  private DataSource getContainerDataSource() throws NamingException {
    return (DataSource) new InitialContext().lookup(dataSourceName);
  }

  /**
   * Naming failures become IllegalArgumentException, while a data source that is still null
   * becomes SQLException.
   */
  public Connection getConnection() throws SQLException {
    try {
      if (getDataSource() == null) {
        throw new SQLException("EasyDataSource requires a DataSource to be invoked in this way, or a Connection should be passed in");
      }
    } catch (NamingException e) {
      throw new IllegalArgumentException("获得数据源出错：" + e.getMessage());
    }
    // Reads the field directly, which the getDataSource call above has filled.
    return dataSource.getConnection();
  }
}
