/*
 * Adds SQL-style names such as ucase, lpad and numberOf as thin wrappers over commons-lang. It
 * also parses and writes JSON through one shared Jackson ObjectMapper. A marker extractor swaps
 * each delimited region for a fixed replacement and collects the inner names.
 */
package cn.com.velnelix.util;

import cn.com.velnelix.exception.EasyException;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * String helpers for scripts, SQL and tags, on top of commons-lang's StringUtils.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * The mapper has no custom settings, so JSON objects are read as maps and arrays as lists.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Takes a length, not an end index: substring("abcdef", 1, 3) gives "bcd".
	 */
	public static String substring(String str, int beginIndex, int length) {
		return mid(str, beginIndex, length);
	}

	public static String ucase(String str) {
		return upperCase(str);
	}

	public static String lcase(String str) {
		return lowerCase(str);
	}

	public static String ltrim(String str) {
		// A null strip set removes leading whitespace of any kind, not only spaces.
		return stripStart(str, null);
	}

	public static String rtrim(String str) {
		return stripEnd(str, null);
	}

	public static String concat(String... strs) {
		// join with no separator glues the parts end to end; null elements add nothing.
		return join(strs);
	}

	public static String lpad(String str, int length, String padstr) {
		return leftPad(str, length, padstr);
	}

	public static String lpad(String str, int length) {
		// Pads with spaces.
		return leftPad(str, length);
	}

	public static String rpad(String str, int length, String padstr) {
		return rightPad(str, length, padstr);
	}

	public static String rpad(String str, int length) {
		return rightPad(str, length);
	}

	public static String uuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * How many times substring occurs in str.
	 */
	public static int numberOf(String str, String substring) {
		return countMatches(str, substring);
	}

	@SuppressWarnings("unchecked")
	public static <T> T parseJson(String json) throws EasyException {
		try {
			// The target type is erased, so nothing is checked here, and a wrong expected type
			// fails only at the caller's assignment.
			return (T) mapper.readValue(json, Object.class);
		} catch (IOException e) {
			throw new EasyException(e.getMessage(), e);
		}
	}

	public static String toJson(Object obj) throws EasyException {
		try {
			return mapper.writeValueAsString(obj);
		} catch (IOException e) {
			throw new EasyException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces each open...close region with replacement and adds its inner text to list, in
	 * order: ("a=${x} b=${y}", "${", "}", "?") gives "a=? b=?" and x, y.
	 */
	public static String replaceAndsubstringsBetween(String str, String open, String close, String replacement, List<String> list) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = str.indexOf(open, pos)) != -1) {
			// The close marker is searched after the open one, so with "${" and "}" the text
			// "${a}}" yields a and keeps the extra brace.
			int end = str.indexOf(close, start + open.length());
			// An open marker with no close ends the scan, and the text from that marker on is
			// copied unchanged.
			if (end == -1) {
				break;
			}
			list.add(str.substring(start + open.length(), end));
			sb.append(str, pos, start).append(replacement);
			pos = end + close.length();
		}
		return sb.append(str.substring(pos)).toString();
	}
}
