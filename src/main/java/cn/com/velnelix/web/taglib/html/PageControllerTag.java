/*
 * Renders a pager bar for a paged list whose state is carried in a query map. doEndTag reads the
 * page size, current page, record count, page-number parameter name and extra query text from
 * queryObject, then opens a div with the generic HTML attributes. It adds first, previous, next
 * and last entries as links or plain text depending on the current position, followed by a "page x
 * of y" summary. The bar is written only when there are records. A missing map, a missing page
 * size or a page size of zero leave the page untouched.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyHtmlTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PageControllerTag extends EasyHtmlTagSupport {
	private String action;
	private int pageNumber; // 页码
	private int pageSize; // 每页显示的记录条数
	private int recordCount; // 记录条数
	private String parameters;
	/**
	 * Expected keys are epageSize, epageNumber, erecordCount, epageNumberName and an optional
	 * sqlParam; each is read through toString, and the numeric ones are parsed as int.
	 */
	private Map queryObject;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Map getQueryObject() {
		return queryObject;
	}

	public void setQueryObject(Map queryObject) {
		this.queryObject = queryObject;
	}

	@Override
	public int doEndTag() throws JspException {
		if (queryObject == null) {
			return EVAL_PAGE;
		} else if (queryObject.get("epageSize") == null) {
			return EVAL_PAGE;
		}
		pageSize = Integer.parseInt(queryObject.get("epageSize").toString());
		// Returning here also keeps the divisions and modulo by pageSize below from ever seeing
		// zero.
		if (pageSize == 0) {
			return EVAL_PAGE;
		}
		if (!(pageContext.getRequest() instanceof HttpServletRequest)) {
			throw new JspTagException("IMPORT_REL_WITHOUT_HTTP");
		}
		request = (HttpServletRequest) pageContext.getRequest();

		// sqlParam is appended straight after the page-number pair, so it has to begin with & to
		// form further query parameters, e.g. &name=x.
		if (queryObject.get("sqlParam") == null || "".equals(queryObject.get("sqlParam").toString())) {
			parameters = "";
		} else {
			parameters = queryObject.get("sqlParam").toString();
		}

		// An explicit action is taken as relative to the context path; without one the links point
		// back to the current servlet path.
		if (this.action == null) {
			this.action = request.getContextPath() + request.getServletPath();
		} else {
			this.action = request.getContextPath() + this.action;
		}

		// 获得当前页码
		pageNumber = Integer.parseInt(queryObject.get("epageNumber").toString());
		recordCount = Integer.parseInt(queryObject.get("erecordCount").toString()); // 总记录数
		StringBuffer pageController = new StringBuffer("<div");
		for (String key : keys) {
			pageController.append(" ");
			pageController.append(key + "=\"");
			pageController.append(attributes.get(key));
			pageController.append("\"");
		}
		pageController.append(">");
		// Exactly one of the six blocks below runs for pageNumber 1 or more. They split on first
		// page versus a later page, whether records remain beyond this page, and whether the last
		// page is full. On page 1 with all records fitting, all four labels are plain text.
		if (pageNumber == 1 && recordCount <= pageSize) {
			pageController.append("首页&nbsp;");
			pageController.append("上页&nbsp;");
			pageController.append("下页&nbsp;");
			pageController.append("尾页&nbsp;");
		}
		// Page 1, 30 records, size 10: next targets page 2 and last targets 30/10 = 3.
		if (pageNumber == 1 && recordCount > pageSize && recordCount % pageSize == 0) {
			pageController.append("首页&nbsp;");
			pageController.append("上页&nbsp;");
			pageController.append("<a href=\"" + this.action + "?"
					+ queryObject.get("epageNumberName").toString() + "="
					+ (pageNumber + 1) + parameters + "\">下页</a>&nbsp;");
			pageController.append("<a href=\"" + this.action + "?"
					+ queryObject.get("epageNumberName").toString() + "="
					+ (recordCount / pageSize) + parameters + "\">尾页</a>&nbsp;");
		}
		// Page 1, 35 records, size 10: the remainder of 5 adds a partial page, so last targets
		// 35/10 + 1 = 4.
		if (pageNumber == 1 && recordCount > pageSize && recordCount % pageSize > 0) {
			pageController.append("首页&nbsp;");
			pageController.append("上页&nbsp;");
			pageController.append("<a href=\"" + this.action + "?"
					+ queryObject.get("epageNumberName").toString() + "="
					+ (pageNumber + 1) + parameters + "\">下页</a>&nbsp;");
			pageController.append("<a href=\"" + this.action + "?"
					+ queryObject.get("epageNumberName").toString() + "="
					+ ((recordCount / pageSize) + 1) + parameters
					+ "\">尾页</a>&nbsp;");
		}
		// A later page that already reaches the final record, e.g. page 4 at size 10 with 35
		// records since 35 <= 40: first and previous are links, next and last are plain text.
		if (pageNumber > 1 && recordCount <= pageSize * pageNumber) {
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "=1"
					+ parameters
					+ "\">首页</a>&nbsp;");
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "="
					+ (pageNumber - 1)
					+ parameters
					+ "\">上页</a>&nbsp;");
			pageController.append("下页&nbsp;");
			pageController.append("尾页&nbsp;");
		}
		// Page 2, size 10, 40 records: 40 > 20 and divides evenly, so next targets page 3 and last
		// targets 40/10 = 4.
		if (pageNumber > 1 && recordCount > pageSize * pageNumber && recordCount % pageSize == 0) {
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "=1"
					+ parameters
					+ "\">首页</a>&nbsp;");
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "="
					+ (pageNumber - 1)
					+ parameters
					+ "\">上页</a>&nbsp;");
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "="
					+ (pageNumber + 1)
					+ parameters
					+ "\">下页</a>&nbsp;");
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "="
					+ (recordCount / pageSize)
					+ parameters
					+ "\">尾页</a>&nbsp;");
		}
		// Page 2, size 10, 45 records: next targets page 3 and last targets 45/10 + 1 = 5.
		if (pageNumber > 1 && recordCount > pageSize * pageNumber && recordCount % pageSize > 0) {
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "=1"
					+ parameters
					+ "\">首页</a>&nbsp;");
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "="
					+ (pageNumber - 1)
					+ parameters
					+ "\">上页</a>&nbsp;");
			pageController.append("<a href=\""
					+ this.action
					+ "?"
					+ queryObject.get("epageNumberName").toString()
					+ "="
					+ (pageNumber + 1)
					+ parameters
					+ "\">下页</a>&nbsp;");
			pageController.append("<a href=\"" + this.action + "?"
					+ queryObject.get("epageNumberName").toString() + "="
					+ ((recordCount / pageSize) + 1) + parameters
					+ "\">尾页</a>&nbsp;");
		}

		// The total page count rounds the same way as the last links: 35 records at size 10 give 4
		// pages, and 30 give 3.
		if (recordCount % pageSize > 0) {
			pageController.append("&nbsp;&nbsp;【第" + pageNumber + "/"
					+ ((recordCount / pageSize) + 1) + "页，共" + recordCount
					+ "条记录】");
		} else {
			pageController.append("&nbsp;&nbsp;【第" + pageNumber + "/"
					+ (recordCount / pageSize) + "页，共" + recordCount + "条记录】");
		}
		// The markup is built in full even for zero records; the recordCount check below only
		// decides whether it is written.
		pageController.append("</div>");
		//如果为0，不显示分页控件
		if(recordCount > 0){
			// 开始写标签内容
			TagUtils.getInstance().write(this.pageContext, pageController.toString());
		}
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		// Besides its own fields, release clears the inherited request reference and the collected
		// HTML attribute keys and values. The numeric fields need no reset because doEndTag
		// reassigns them on every use.
		super.release();
		action = null;
		request = null;
		parameters = null;
		keys.clear();
		attributes.clear();
	}
}
