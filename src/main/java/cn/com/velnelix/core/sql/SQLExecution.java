/*
 * Runs one SQL statement against a map of named values and reports any failure as JspTagException.
 */
package cn.com.velnelix.core.sql;

import java.util.Map;

import javax.servlet.jsp.JspTagException;

/**
 * Runs one statement of a SQL tag against the page's values.
 */
public interface SQLExecution {

  void executeSQL(String sql, Map<String, Object> contextMap) throws JspTagException;
}
