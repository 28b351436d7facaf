/*
 * Contract for turning a text snippet into output, optionally given its index and bounds.
 */
package cn.com.velnelix.parser;

import cn.com.velnelix.exception.ParserException;

public abstract interface Parser {
	public abstract String parse(String snippet) throws ParserException;

	public abstract String parse(int index, int start, int end, String snippet) throws ParserException;
}
