/*
 * Gives pages and scripts static entry points that forward to StringUtils and EasyUtils. The
 * checked EasyException is turned into IllegalArgumentException, so callers need not declare it.
 */
package cn.com.velnelix.web.taglib.function;

import cn.com.velnelix.exception.EasyException;
import cn.com.velnelix.util.EasyUtils;
import cn.com.velnelix.util.StringUtils;

/**
 * Static functions for code, scripts and JSP pages.
 */
public class Functions {

	public static String[] split(String str, String separatorChars) {
		// Splits on any of the given characters and drops empty pieces, so ("a,,b", ",") gives a
		// and b.
		return StringUtils.split(str, separatorChars);
	}

	public static String trim(String str) {
		return StringUtils.trim(str);
	}

	public static int length(Object obj) {
		return EasyUtils.length(obj);
	}

	public static boolean notEmpty(Object obj) {
		return EasyUtils.notEmpty(obj);
	}

	public static int numberOf(String str, String substring) {
		return StringUtils.numberOf(str, substring);
	}

	/**
	 * JSON text to maps, lists and plain values.
	 */
	public static Object json2java(String json) {
		try {
			return StringUtils.parseJson(json);
		} catch (EasyException e) {
			// The message and the cause are kept, so the underlying JSON error stays visible.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static String java2json(Object obj) {
		try {
			return StringUtils.toJson(obj);
		} catch (EasyException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
