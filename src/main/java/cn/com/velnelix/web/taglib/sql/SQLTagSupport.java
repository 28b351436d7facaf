/*
 * Base for tags that run one SQL statement. doStartTag resolves the data source named by extds and
 * buffers the body, then doEndTag takes the statement, converts it and hands it, with a context
 * map built from the page, to the subclass's executeSQL. Subclasses hook in through initStartTag
 * and initEndTag and should call super so the data source is still resolved. release calls
 * finallyTag, which subclasses extend to clear their own attributes.
 */
package cn.com.velnelix.web.taglib.sql;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.sql.EasyDataSource;
import cn.com.velnelix.core.sql.SQLExecution;
import cn.com.velnelix.core.sql.SqlRunner;
import cn.com.velnelix.util.SqlUtils;
import cn.com.velnelix.util.StringUtils;
import cn.com.velnelix.util.WebUtils;
import cn.com.velnelix.web.taglib.common.EasyBodyTagSupport;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * 执行SQL用到的Tag标签基类
 * <p>
 * 这个类实现了标签的基本功能,子标签只要实现<CODE>executeSQL</CODE>就可以方便的实现JSTL定制标签功能.
 * </p>
 * <p>
 * 标签支持从<CODE>xml</CODE>文件中读取取SQL语句,同时也支持直接在标签Body中编写语句的形式.执行前语句会进行字符转换.
 * </p>
 * <p>
 * 标签中非常重要的属性extds,是指定这条语句连接到那个数据源上.
 * </p>
 * 
 * 
 */
public abstract class SQLTagSupport extends EasyBodyTagSupport implements
		SQLExecution {

	private String sql;
	private String extds;
	private EasyDataSource dataSource;
	/**
	 * Created on first use and reused for the life of the handler instance.
	 */
	private SqlRunner easySqlExecutor;

	/**
	 * @return sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * <p>
	 * ID属性,该值对应XML文件中<CODE>sqlSegment</CODE>标签的ID属性.
	 * </p>
	 * 
	 * @param sql
	 * 
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * <p>
	 * 执行SQL的目标数据库连接名,如果没有设置该属性,将使用系统的默认连接.
	 * </p>
	 * 
	 * @param extds
	 */
	public void setExtds(String extds) {
		this.extds = extds;
	}

	/**
	 * @return extds
	 */
	public String getExtds() {
		return extds;
	}

	public EasyDataSource getDataSource() {
		return dataSource;
	}

	public SqlRunner getEasySqlExecutor() throws JspTagException {

		if (easySqlExecutor == null) {
			easySqlExecutor = new SqlRunner();
		}

		return easySqlExecutor;
	}

	protected void initStartTag() throws JspTagException {
		dataSource = EasyContext.getContext().getDataSource(extds);
	}

	public int doStartTag() throws JspException {
		
		initStartTag();
		return EVAL_BODY_BUFFERED;
	}

	protected void initEndTag() throws JspTagException {
	}

	public int doEndTag() throws JspException {
		
		initEndTag();

		String sqlStatement = null;
		// The sql id takes precedence, so any body is ignored when it is set.
		if (getSql() != null) {
			sqlStatement = EasyContext.getContext().getSql(getSql());
		} else {
			if (bodyContent != null) {
				sqlStatement = bodyContent.getString();
			}
		}
		// 判定是否取得SQL语句
		if (StringUtils.isBlank(sqlStatement)) {
			// A blank body and a blank lookup result both stop the tag here.
			throw new JspTagException("SQL_NO_STATEMENT");
		}

		Map<String, Object> contextMap = WebUtils.getWebContext(pageContext);
		
		try {
			sqlStatement = SqlUtils.characterConversion(sqlStatement);
			executeSQL(sqlStatement, contextMap);
			return EVAL_PAGE;
		} catch (Exception e) {
			throw new JspTagException("[" + sqlStatement + "]" + e.getMessage(), e);
		}
	}

	protected void finallyTag() {
		this.sql = null;
		this.extds = null;
	}

	public void release() {
		super.release();
		finallyTag();
	}

}
