/*
 * Measures values of the common container kinds: length counts characters, array slots, collection
 * elements or map entries, and notEmpty measures only those kinds.
 */
package cn.com.velnelix.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public abstract class EasyUtils {

	/**
	 * The length of a text, array, collection or map; null has length 0.
	 */
	public static int length(Object obj) {
		if (obj == null) {
			return 0;
		} else if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length();
		} else if (obj.getClass().isArray()) {
			return Array.getLength(obj);
		} else if (obj instanceof Collection) {
			return ((Collection<?>) obj).size();
		} else if (obj instanceof Map) {
			return ((Map<?, ?>) obj).size();
		}
		// Any other type, such as a number, has no length and is rejected.
		throw new IllegalArgumentException("No length for " + obj.getClass().getName());
	}

	/**
	 * False for null and for an empty text, array, collection or map; true for any other value.
	 */
	public static boolean notEmpty(Object obj) {
		if (obj == null) {
			return false;
		}
		boolean measurable = obj instanceof CharSequence || obj.getClass().isArray() || obj instanceof Collection || obj instanceof Map;
		// Values of other types, such as 0 or false, count as not empty because they are never
		// measured.
		return !measurable || length(obj) > 0;
	}
}
