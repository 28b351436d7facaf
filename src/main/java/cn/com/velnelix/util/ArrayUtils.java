/*
 * Typed wrappers over commons-lang ArrayUtils, casting its Object[] results back to the caller's
 * element type.
 */
package cn.com.velnelix.util;

public abstract class ArrayUtils {
	@SuppressWarnings("unchecked")
	public static <T> T[] clone(T[] array) {
		return (T[]) org.apache.commons.lang.ArrayUtils.clone(array);
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] addAll(T[] array1, T... array2) {
		return (T[]) org.apache.commons.lang.ArrayUtils.addAll(array1, array2);
	}
}
