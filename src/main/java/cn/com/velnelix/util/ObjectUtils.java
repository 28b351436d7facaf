package cn.com.velnelix.util;

public abstract class ObjectUtils {
	/**
	 * Null and zero-length arrays both count as empty.
	 */
	public static boolean isEmpty(Object[] array) {
		return (array == null) || (array.length == 0);
	}
}
