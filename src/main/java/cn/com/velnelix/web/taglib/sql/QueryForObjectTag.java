/*
 * Runs the statement prepared by SQLTagSupport and exposes the single row returned by queryForMap
 * as a map under var; SQL errors become JspTagException.
 */
package cn.com.velnelix.web.taglib.sql;

import java.sql.SQLException;
import java.util.Map;

import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * <CODE>select</CODE>
 * </p>
 * <p>
 * 标签实现类,<CODE>select</CODE>标签用于在页面中执行查询语句.执行语句后的结果保存到一个MAP对象中.
 * </p>
 * <p>
 * 该标签默认将返回的MAP对象保存到当前页面的属性中,变量名为<CODE>var</CODE>属性中设置.
 * </p>
 * 
 */
public class QueryForObjectTag extends SQLTagSupport {

	public void executeSQL(String sql, Map<String, Object> contextMap)
			throws JspTagException {
		try {
			exposeVariables(getEasySqlExecutor().queryForMap(getExtds(), sql,
					contextMap));
		} catch (SQLException e) {
			throw new JspTagException(e.toString(), e);
		}
	}

}
