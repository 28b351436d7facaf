/*
 * Exception for the scripting engine; getLibrary raises it for blank, missing or unreadable
 * library files, and the message and cause constructors pass straight to EasyException.
 */
package cn.com.velnelix.monkey.exception;

import cn.com.velnelix.exception.EasyException;

public class MonkeyException extends EasyException {
	public MonkeyException() {
	}

	public MonkeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public MonkeyException(String message) {
		super(message);
	}

	public MonkeyException(Throwable cause) {
		super(cause);
	}
}
