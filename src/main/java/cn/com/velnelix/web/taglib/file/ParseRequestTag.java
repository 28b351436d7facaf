/*
 * Parses a multipart form request so that its fields and uploaded files become page variables.
 * doEndTag sets up a Commons FileUpload DiskFileItemFactory and ServletFileUpload from the tag
 * attributes and parses the request once. Each text field is exposed as a string and each
 * non-empty file as an EasyFile, both under the field name, always in request scope. Requests that
 * are not multipart pass through untouched, and upload or I/O failures become a JspTagException.
 */
package cn.com.velnelix.web.taglib.file;

import cn.com.velnelix.core.file.EasyFile;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ParseRequestTag extends EasyTagSupport {

	/**
	 * Each size and limit field is applied only when positive, so the default 0 leaves the
	 * library's own defaults in place.
	 */
	private int maxMemorySize;
	private String tempDirectory;
	private long maxFileSize;
	private long maxRequestSize;

	public void setMaxMemorySize(int maxMemorySize) {
		this.maxMemorySize = maxMemorySize;
	}

	public void setTempDirectory(String tempDirectory) {
		this.tempDirectory = tempDirectory;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setMaxRequestSize(long maxRequestSize) {
		this.maxRequestSize = maxRequestSize;
	}

	@Override
	public int doEndTag() throws JspException {
		request = (HttpServletRequest) pageContext.getRequest();
		if (ServletFileUpload.isMultipartContent(request)) {
			// Field values are decoded with the request's declared encoding, falling back to utf-8
			// when the client sent none.
			String charset = request.getCharacterEncoding() == null ? "utf-8" : request.getCharacterEncoding();
			// The scope is set to request before any variable is exposed, replacing whatever scope
			// was given on the tag.
			setScope("request");
			DiskFileItemFactory factory = new DiskFileItemFactory();
			if (this.maxMemorySize > 0) {
				// 设定使用内存超过该值时，将产生临时文件并存储于临时目录中。
				factory.setSizeThreshold(this.maxMemorySize);
			}
			if (this.tempDirectory != null) {
				// 设定存储临时文件的目录。
				factory.setRepository(new File(TagUtils.getInstance().getRealPath(pageContext, this.tempDirectory)));
			}

			ServletFileUpload upload = new ServletFileUpload(factory);
			if (this.maxFileSize > 0) {
				// 设定允许上传的文件（单个）大小
				upload.setFileSizeMax(this.maxFileSize);
			}
			if (maxRequestSize > 0) {
				// 设定允许上传的请求总大小
				upload.setSizeMax(this.maxRequestSize);
			}
			try {
				// The limits configured above are enforced during parsing. A file or whole request
				// over its limit raises a FileUploadException, which ends the tag with a
				// JspTagException.
				List items = upload.parseRequest(request);
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
					if (item.isFormField()) {
						this.exposeVariables(item.getFieldName(), item.getString(charset));
					} else {
						// A file input left blank arrives with an empty name or zero size and is
						// skipped, so its field name gets no variable at all.
						if (item.getName().equals("") || item.getSize() <= 0) {
							//如果文件为空
						} else {
							// The EasyFile carries the client-supplied file name as its path and
							// the item's input stream, which CopyTag can later write to disk.
							EasyFile file = new EasyFile();
							file.setPath(item.getName());
							file.setContentType(item.getContentType());
							file.setSize(item.getSize());
							file.setInputStream(item.getInputStream());
							this.exposeVariables(item.getFieldName(), file);
						}
					}
				}
			} catch (FileUploadException e) {
				throw new JspTagException(e.toString(), e);
			} catch (UnsupportedEncodingException e) {
				throw new JspTagException(e.toString(), e);
			} catch (IOException e) {
				throw new JspTagException(e.toString(), e);
			}
		}
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		maxMemorySize = 0;
		tempDirectory = null;
		maxFileSize = 0L;
		maxRequestSize = 0L;
	}
}
