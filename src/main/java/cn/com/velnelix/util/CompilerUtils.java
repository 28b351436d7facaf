/*
 * Offers EasyScriptParser's replaceBetween as a static call, routing every call through a single
 * static parser instance.
 */
package cn.com.velnelix.util;

import cn.com.velnelix.core.script.EasyScriptParser;
import cn.com.velnelix.exception.ParserException;
import cn.com.velnelix.parser.Replacement;

public abstract class CompilerUtils {

	// replaceBetween uses neither the parser's delimiters nor its script engine.
	private static final EasyScriptParser parser = new EasyScriptParser(null);

	/**
	 * Replaces each open...close region of str with what replacement returns for it; see
	 * {@link EasyScriptParser#replaceBetween(String, String, String, Replacement)}.
	 */
	public static String replaceBetween(String str, String open, String close, Replacement replacement) throws ParserException {
		// Any ParserException from the parser passes to the caller unchanged.
		return parser.replaceBetween(str, open, close, replacement);
	}
}
