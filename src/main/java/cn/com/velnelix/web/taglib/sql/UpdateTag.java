/*
 * Runs one update statement and exposes its integer result under var, choosing between the
 * runner's executet and execute by the transaction attribute. The base class's release calls
 * finallyTag, which clears transaction along with sql and extds.
 */
package cn.com.velnelix.web.taglib.sql;

import java.sql.SQLException;
import java.util.Map;

import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * <CODE>update</CODE>
 * </p>
 * <p>
 * 标签实现类,<CODE>update</CODE>标签用于在页面中执行单条专门的SQL更新语句.更新语句的执行结果(通常是更新条目数)将保存到一个int类型变量中.
 * </p>
 * <p>
 * 该标签默认将返回的执行结果保存到当前页面的属性中,变量名为<CODE>var</CODE>属性中设置.
 * </p>
 * 
 */
public class UpdateTag extends SQLTagSupport {

	// transaction属性
	private String transaction;

	public String getTransaction() {
		return transaction;
	}

	/**
	 * <p>
	 * 设置标签是否运行在事务级别,常用于编写一些组合的SQL语句执行
	 * </p>
	 * 
	 * @param transaction
	 */
	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void executeSQL(String sql, Map<String, Object> contextMap)
			throws JspTagException {
		try {
			// Only the exact lowercase string "true" selects executet; "TRUE" or "yes" take the
			// plain execute path.
			if ("true".equals(transaction)) {
				exposeVariables(Integer.valueOf(getEasySqlExecutor().executet(getExtds(), sql,
						contextMap)));
			} else {
				exposeVariables(Integer.valueOf(getEasySqlExecutor().execute(getExtds(), sql,
						contextMap)));
			}
		} catch (SQLException e) {
			throw new JspTagException(e.toString(), e);
		}
	}

	public void finallyTag() {
		super.finallyTag();
		this.transaction = null;
	}
}
