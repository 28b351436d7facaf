/*
 * Runs a query and exposes a map whose "list" entry holds the rows as maps, paging when pageSize
 * is above zero. When paged, initStartTag reads the current page from the request parameter named
 * var plus "_epageNumber". executeSQL then adds the page data, a total from a count query wrapping
 * the statement, and the other request parameters as a query string for page links. finallyTag
 * sets pageSize back to zero, so a reused handler runs unpaged unless the attribute is set again.
 */
package cn.com.velnelix.web.taglib.sql;

import cn.com.velnelix.util.SqlUtils;
import cn.com.velnelix.util.StringUtils;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class QueryForListTag extends SQLTagSupport {
	// 当前页码
	private int pageNumber;
	// 每页显示数量
	protected int pageSize;
	// 当前页码名称
	private String pageNumberName;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	protected void init() {
		super.init();
	}

	// 初始化当前页面Tag要使用的属性
	protected void initStartTag() throws JspTagException {
		super.initStartTag();
		// For var "users" the page parameter is "users_epageNumber".
		pageNumberName = getVar() + "_epageNumber";

		if (pageSize > 0) {
			try {
				if (TagUtils.getInstance().getParameter(pageContext,
						pageNumberName) != null
						&& !StringUtils.isBlank(TagUtils.getInstance()
								.getParameter(pageContext, pageNumberName)
								.toString())) {
					pageNumber = Integer.parseInt(TagUtils.getInstance()
							.getParameter(pageContext, pageNumberName)
							.toString());
				} else {
					// A missing or blank parameter means the first page; a non-numeric one fails
					// the tag.
					pageNumber = 1;
				}
			} catch (NumberFormatException e) {
				throw new JspTagException(e.toString(), e);
			} catch (JspException e) {
				throw new JspTagException(e.toString(), e);
			}
		}
	}

	protected void initEndTag() throws JspTagException {
		super.initEndTag();
	}

	public void executeSQL(String sql, Map<String, Object> contextMap)
			throws JspTagException {
		Map<String, Object> easySqlResult = new HashMap<String, Object>();
		try {
			if (pageSize > 0) {
				easySqlResult.put("epageNumberName", pageNumberName);
				easySqlResult.put("epageNumber", pageNumber);
				easySqlResult.put("epageSize", new Integer(pageSize));
				// The count runs before the page query and is read back through the recordCount
				// alias set in getCountSql.
				easySqlResult.put("erecordCount", getEasySqlExecutor()
						.queryForMap(getExtds(), getCountSql(sql), contextMap)
						.get("recordCount"));
				easySqlResult.put("list", getEasySqlExecutor().queryForMapList(
						getExtds(), sql, pageNumber, pageSize, contextMap));
				easySqlResult.put("sqlParam", getRequestParameterUrl());

			} else {
				easySqlResult.put("list", getEasySqlExecutor().queryForMapList(
						getExtds(), sql, contextMap));
			}
			// The statement is exposed after characterConversion, for display alongside the
			// results.
			easySqlResult.put("sql", SqlUtils.characterConversion(sql));
			exposeVariables(easySqlResult);
		} catch (SQLException e) {
			throw new JspTagException(e.toString(), e);
		}
	}

	public void finallyTag() {
		super.finallyTag();
		pageSize = 0;
		pageNumberName = null;
	}

	/**
	 * Wraps the statement as a derived table, so "select * from t" becomes "select count(*)
	 * recordCount from (select * from t) easyCountTable".
	 */
	private String getCountSql(String sql) {
		StringBuffer sqlBuffer = new StringBuffer(
				"select count(*) recordCount from (");
		sqlBuffer.append(sql.trim());
		sqlBuffer.append(") easyCountTable");
		return sqlBuffer.toString();
	}

	private String getRequestParameterUrl() {
		StringBuffer url = new StringBuffer("");
		Map<String, String> requestParameterMap = TagUtils.getInstance()
				.getRequestParameterMap(pageContext);
		if (!requestParameterMap.isEmpty()) {
			// The page number parameter is dropped so page links can append their own; each
			// remaining pair becomes "&key=value", as in "&a=1&b=x".
			requestParameterMap.remove(pageNumberName);
			for (Map.Entry<String, String> entry : requestParameterMap
					.entrySet()) {
				url.append("&").append(encodeUrlComponent(entry.getKey()))
						.append("=")
						.append(encodeUrlComponent(entry.getValue()));
			}
		}
		return url.toString();
	}

	private String encodeUrlComponent(String value) {
		// A null value becomes the text "null"; the response encoding is used when set, otherwise
		// UTF-8.
		String text = String.valueOf(value);
		String encoding = pageContext.getResponse().getCharacterEncoding();
		try {
			return URLEncoder.encode(text, encoding != null ? encoding
					: "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return URLEncoder.encode(text);
		}
	}

}
