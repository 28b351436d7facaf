/*
 * Runs scripts through an EasyScript engine built around one WebFunction. execute first points
 * that function at the caller's context, then rewrites the script text in parseScript. The rewrite
 * inlines using libraries, rewrites set( calls and expands %{ } placeholders. The result runs
 * against the context's script context, and rewrite errors reach callers as
 * IllegalArgumentException.
 */
package cn.com.velnelix.monkey.core;

import cn.com.velnelix.core.script.EasyScript;
import cn.com.velnelix.exception.ParserException;
import cn.com.velnelix.monkey.exception.MonkeyException;
import cn.com.velnelix.monkey.function.WebFunction;
import cn.com.velnelix.parser.Replacement;
import cn.com.velnelix.util.CompilerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonkeyEngine {

	protected final Log logger = LogFactory.getLog(getClass());

	private EasyScript escript;

	private WebFunction function = new WebFunction();

	public MonkeyEngine() {
		escript = new EasyScript(function);
	}

	private void setFunctionContext(MonkeyContext context) {
		function.setContext(context);
	}

	private String getLibrary(String path) throws MonkeyException {
		if(path == null || "".equals(path.trim())){
			throw new MonkeyException("库文件路径不能为空");
		}
		// Library paths are resolved against the classpath root directory; blank paths, missing
		// files and directories are rejected with MonkeyException.
		String root = this.getClass().getResource("/").getPath();
		File lib = new File(root+path.trim());
		if(!lib.exists() || lib.isDirectory()){
			throw new MonkeyException("库文件不存在");
		}
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new FileReader(lib));
			String line = null;
			while((line = br.readLine()) != null){
				sb.append(line);
				// A newline is re-added after each line read, so the inlined library keeps its
				// line structure.
				sb.append("\n");
			}
			br.close();
		} catch (FileNotFoundException e) {
			throw new MonkeyException("库文件不存在");
		} catch (IOException e) {
			throw new MonkeyException("读取库文件时出错");
		}
		
		return sb.toString();
	}

	private String parseScript(String script) throws ParserException {
		// Libraries are inlined first, so their text also goes through the set( and %{ passes
		// below. MonkeyException is rewrapped because parse declares only ParserException.
		String result = CompilerUtils.replaceBetween(script, "using ", ";",
				new Replacement() {
			public String parse(String snippet) throws ParserException {
				try {
					return getLibrary(snippet);
				} catch (MonkeyException e) {
					throw new ParserException(e.getMessage(),e);
				}
			}
		});
		result = CompilerUtils.replaceBetween(result, "set(", ")",
				new Replacement() {
					public String parse(String snippet) {
						// For example the snippet name yields page("name",name), passing the
						// trimmed text as a label next to its value.
						return "page(\"" + snippet.trim() + "\"," + snippet
								+ ")";
					}
				});
		result = CompilerUtils.replaceBetween(result, "%{", "}",
				new Replacement() {
					public String parse(int index, int start, int end,
							String snippet) {
						// The snippet x yields "+x+", which closes the surrounding string literal,
						// concatenates the expression and reopens the literal.
						return "\"+" + snippet + "+\"";
					}
				});
		return result;
	}

	public Object execute(String script, MonkeyContext context) {
		// The single WebFunction serves every execute call on this engine, so it is re-pointed at
		// this context before the script runs.
		setFunctionContext(context);
		try {
			script = parseScript(script);
			logger.debug(script);
			return escript.executeScript(script, context.getScriptContext());
		} catch (ParserException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
