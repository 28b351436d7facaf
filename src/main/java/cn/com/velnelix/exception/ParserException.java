/*
 * Checked parse failure extending EasyException, so a catch of EasyException also catches it.
 */
package cn.com.velnelix.exception;

public class ParserException extends EasyException {

	public ParserException() {
	}

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}

}
