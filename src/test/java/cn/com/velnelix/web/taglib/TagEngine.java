/*
 * Lets tag tests run a handler against a MockPageContext without a JSP engine. The page's response
 * collects what the tags write, and attribute looks a name up across scopes. run sets the page and
 * the parent, then follows the return code of each step.
 */
package cn.com.velnelix.web.taglib;

import java.io.StringWriter;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;
import org.springframework.mock.web.MockPageContext;

/**
 * Drives classic tag handlers as a JSP engine does: start, body (buffered when asked), after-body
 * passes, end, and catch/finally.
 */
public class TagEngine {

	/**
	 * Writes a tag's body to the writer it is given, either the page output or a buffer.
	 */
	public interface Body {
		void write(JspWriter out) throws Exception;
	}

	public final MockPageContext page;

	public TagEngine(MockPageContext page) {
		this.page = page;
	}

	public String output() throws Exception {
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	/**
	 * The fixed text is printed once per body pass.
	 */
	public void run(Tag tag, Tag parent, final String text) throws Exception {
		run(tag, parent, new Body() {
			public void write(JspWriter out) throws Exception {
				out.print(text);
			}
		});
	}

	public void run(Tag tag, Tag parent, Body body) throws Exception {
		tag.setPageContext(page);
		tag.setParent(parent);
		try {
			int result = tag.doStartTag();
			// A buffered body is written once and doAfterBody runs once with its result ignored,
			// so a buffered tag never repeats its body here.
			if (result == BodyTag.EVAL_BODY_BUFFERED && body != null) {
				// the body is evaluated into a buffer that the handler reads as its body content
				StringWriter text = new StringWriter();
				body.write(new MockJspWriter(text));
				((BodyTag) tag).setBodyContent(new MockBodyContent(text.toString(), (MockHttpServletResponse) page.getResponse()));
				((BodyTag) tag).doInitBody();
				((BodyTag) tag).doAfterBody();
			} else if (result != Tag.SKIP_BODY && body != null) {
				// An unbuffered body goes straight to the page output and repeats while an
				// IterationTag returns EVAL_BODY_AGAIN; a null body skips both paths.
				do {
					body.write(page.getOut());
				} while (tag instanceof IterationTag && ((IterationTag) tag).doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
			}
			// The result of doEndTag is not checked, so SKIP_PAGE has no effect here.
			tag.doEndTag();
		} catch (Throwable t) {
			if (!(tag instanceof TryCatchFinally)) {
				// A handler without TryCatchFinally gets the throwable back; errors are wrapped so
				// that the method can declare Exception.
				throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
			}
			try {
				((TryCatchFinally) tag).doCatch(t);
			} catch (Throwable rethrown) {
				// If doCatch throws, that throwable propagates; if it returns, the original one is
				// swallowed.
				throw rethrown instanceof Exception ? (Exception) rethrown : new RuntimeException(rethrown);
			}
		} finally {
			// doFinally runs on every path for TryCatchFinally handlers, including when doCatch
			// throws.
			if (tag instanceof TryCatchFinally) {
				((TryCatchFinally) tag).doFinally();
			}
		}
	}

	public Object attribute(String name) {
		// findAttribute searches page, request, session and application scope, in that order.
		return page.findAttribute(name);
	}
}
