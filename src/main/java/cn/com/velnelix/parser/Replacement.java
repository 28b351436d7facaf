/*
 * Default Parser that returns each snippet unchanged; the positional overload ignores its index
 * and bounds and calls parse(String), so overriding that one method changes both.
 */
package cn.com.velnelix.parser;

import cn.com.velnelix.exception.ParserException;

public abstract class Replacement implements Parser {

	public String parse(String snippet) throws ParserException {
		return snippet;
	}

	public String parse(int index, int start, int end, String snippet) throws ParserException {
		return parse(snippet);
	}

}
