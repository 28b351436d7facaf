/*
 * An exception type in the EasyException family whose constructors only pass a message or cause to
 * the superclass.
 */
package cn.com.velnelix.exception;

public class JaxbException extends EasyException {

	public JaxbException() {
	}

	public JaxbException(String message) {
		super(message);
	}

	public JaxbException(Throwable cause) {
		super(cause);
	}

	public JaxbException(String message, Throwable cause) {
		super(message, cause);
	}

}
