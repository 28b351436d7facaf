/*
 * Throws IllegalArgumentException with the given message when the object is null.
 */
package cn.com.velnelix.util;

public abstract class Assert {

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
