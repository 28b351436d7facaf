/*
 * Checked base exception of the framework, with the four usual constructors: message, cause, both
 * or neither.
 */
package cn.com.velnelix.exception;

public class EasyException extends Exception {

	public EasyException() {
	}

	public EasyException(String message) {
		super(message);
	}

	public EasyException(Throwable cause) {
		super(cause);
	}

	public EasyException(String message, Throwable cause) {
		super(message, cause);
	}

}
