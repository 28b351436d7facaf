/*
 * Runs script text through EasyScript and EasyScriptParser with a fresh context for each test. It
 * checks built-in functions called without a prefix, the replacement of each %{...} region by what
 * it writes or returns, and the empty results of a failing script.
 */
package cn.com.velnelix.core.script;

import static org.junit.Assert.assertEquals;

import cn.com.velnelix.util.CalendarUtils;

import java.util.Calendar;

import org.junit.Test;

public class EasyScriptTest {

	private final EasyScript escript = new EasyScript();

	private final EasyScriptContext context = new EasyScriptContext();

	@Test
	public void systemFunctionsAnswerUnprefixedCalls() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The expected text is computed from the clock the same way, one day back in yyyyMMdd
		// form.
		assertEquals(CalendarUtils.getDateFormat("yyyyMMdd").format(yesterday.getTime()), escript.evaluateScript("date(-1)", context));
		// 2024 is a leap year, so one day after 20240229 is 20240301.
		assertEquals("20240301", escript.evaluateScript("date('20240229', 1)", context));
		assertEquals("007", escript.evaluateScript("lpad('7', 3, '0')", context));
		// The result bcd shows the start index counts from zero and three characters are taken.
		assertEquals("bcd", escript.evaluateScript("substring('abcdef', 1, 3)", context));
	}

	@Test
	public void parserReplacesEachRegionWithItsScriptOutput() {
		context.set("s", "x,y");
		EasyScriptParser parser = new EasyScriptParser(escript);
		// Text outside the regions stays; the loop echoes [x] then [y], and the quoted '{1}' shows
		// that a brace inside a string does not end the region.
		assertEquals("a[x][y]b{1}", parser.toString("a%{for(i : split(s, ',')) { echo('[%s]', i) }}b%{'{1}'}", context));
		// With one region and no other text, toObject returns the script's own value, here the
		// two-element array from split.
		assertEquals(2, ((String[]) parser.toObject("%{split(s, ',')}", context)).length);
		// Two regions with text between them are joined into one string.
		assertEquals("a-b", parser.toObject("%{echo('a')}-%{echo('b')}", context));
	}

	@Test
	public void failingScriptGivesEmptyText() {
		assertEquals("", escript.evaluateScript("undefinedName + 1", context));
		assertEquals(null, escript.evaluateScript1("undefinedName + 1", context));
	}
}
