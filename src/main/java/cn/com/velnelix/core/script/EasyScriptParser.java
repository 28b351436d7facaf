/*
 * Expands template text with embedded script blocks, written as %{ ... } by default.
 * replaceBetween scans for each block, extending it past close delimiters that sit inside brackets
 * or quotes still open as judged by regionMatching, and hands each block to a Replacement
 * callback. toString runs every block as a script and splices in its text, while toObject returns
 * the script's raw value when a single block spans the whole string. The echo buffer of the shared
 * EasyScript is reset before each block.
 */
package cn.com.velnelix.core.script;

import cn.com.velnelix.exception.ParserException;
import cn.com.velnelix.parser.Replacement;
import cn.com.velnelix.util.StringUtils;

import java.util.Stack;

import javax.servlet.jsp.PageContext;

public class EasyScriptParser {

    /**
     * Delimiters are plain text, matched literally with indexOf.
     */
    private final String open;
    private final String close;
    private final EasyScript escript;

    public EasyScriptParser(String open, String close, EasyScript escript) {
        this.open = open;
        this.close = close;
        this.escript = escript;
    }
    public EasyScriptParser(EasyScript escript) {
    	this("%{", "}", escript);
	}
    /**
     * A ParserException is rethrown as IllegalArgumentException; script failures inside a block
     * already come back from executeScript as empty text.
     */
    public String toString(String str, final EasyScriptContext context) {
        try {
            return replaceBetween(str, open, close, new Replacement() {
                public String parse(int index, int start, int end, String snippet) {
                    // Clearing the echo buffer first keeps output from an earlier block out of
                    // this one.
                    escript.init();
                    return stringAdapter(escript.executeScript(snippet, context));
                }
            });
        } catch (ParserException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String toString(String str, PageContext context) {
        return toString(str, escript.getScriptContext(context));
    }

    public Object toObject(String str, final EasyScriptContext context) {
        // Records whether one block covered the whole string and, if so, that block's raw result,
        // because the anonymous class cannot assign local variables.
        final BoolObject bool = new BoolObject();
        final int len = (str!=null?str.length():0);
        try {
            String string = replaceBetween(str, open, close, new Replacement() {
                public String parse(int index, int start, int end, String snippet) {
                    escript.init();
                    // With the default one-character close, "%{1+2}" has length 6, start 0 and end
                    // 5, so the raw value 3 is kept instead of text. Returning null here only
                    // affects the spliced string, which is then discarded.
                    if (start == 0 && end == (len - 1)) {
                    	bool.setValue(escript.executeScript(snippet, context));
                        bool.setFlag(true);
                        return null;
                    }
                    return stringAdapter(escript.executeScript(snippet, context));
                }
            });
            // If no block covered the whole string, the spliced text is returned.
            if (!bool.isFlag()) {
                return string;
            } else {
                return bool.getValue();
            }
        } catch (ParserException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public Object toObject(String str, PageContext context) {
        return toObject(str, escript.getScriptContext(context));
    }


    /**
     * Mutable holder written from inside the Replacement callback.
     */
    private class BoolObject {
        private boolean flag = false;
        private Object value = null;
        public boolean isFlag() {
            return flag;
        }
        public void setFlag(boolean flag) {
            this.flag = flag;
        }
        public Object getValue() {
            return value;
        }
        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * Null becomes an empty string; any other value uses its string form, e.g. 3 gives "3".
     */
    public String stringAdapter(Object content) {
        if (content == null) {
            return "";
        } else {
            if (content instanceof String) {
                return content.toString();
            }
        }
        return String.valueOf(content);
    }

    /**
     * Returns null when str is null or a delimiter is empty, and returns an empty str unchanged.
     * Otherwise text outside blocks is copied as is, and each block is replaced by the callback's
     * result. The callback receives a running count from 1, the index of the open delimiter, the
     * index of the close delimiter and the text between them.
     */
    public String replaceBetween(String str, String open, String close, Replacement replacement)
            throws ParserException {
        if (str == null || StringUtils.isEmpty(open) || StringUtils.isEmpty(close)) {
            return null;
        }

        int strLen = str.length();
        if (strLen == 0) {
            return str;
        }
        char[] characters = str.toCharArray();
        int openLen = open.length();
        int closeLen = close.length();

        StringBuffer sb = new StringBuffer();
        int pos = 0;
        // 匹配计次
        int index = 0;
        // Scanning stops once no more than closeLen characters remain after pos; the rest,
        // including an open delimiter with no close, is copied unchanged.
        while (pos < (strLen - closeLen)) {
            int start = str.indexOf(open, pos);
            if (start < 0) {
                break;
            }

            // start now points just past the open delimiter, at the block's first character.
            start += openLen;
            int end = str.indexOf(close, start);
            if (end < 0) {
                break;
            }
            int flag;
            // 括号或引号未闭合时，继续向后寻找下一个结束符
            while ((flag = regionMatching(characters, start, end)) != 0) {
                // For example, in %{for(x:y){echo(x)}} the first } leaves for(x:y){echo(x) with an
                // open {, so the search moves on to the next }.
                end = str.indexOf(close, end + closeLen);
                if (end < 0) {
                    // Reaching the end with brackets or quotes still open is a syntax error that
                    // quotes the rest of the string.
                    throw new RuntimeException("Script \"" + str.substring(start) + "\" syntax error.");
                }
            }
            sb.append(str.substring(pos, start - openLen));
            String content = str.substring(start, end);
            index++;
            sb.append(replacement.parse(index, start - openLen, end, content));
            // Scanning resumes just after the close delimiter.
            pos = end + closeLen;
        }
        sb.append(str.substring(pos));
        return sb.toString();
    }

    /**
     * 判断括号与引号是否书写完整
     * 
     * @param characters
     *            待扫描字符
     * @param start
     *            开始扫描位置
     * @param end
     *            结束扫描位置
     * @return 书写完整返回0，否则返回出错符号的位置加1
     */
    public int regionMatching(char[] characters, int start, int end) {
        // A null array counts as balanced and returns 0. Brackets and quotes are pushed as
        // indices; while a quote is on top of the stack, brackets are ignored and only the
        // matching quote pops it, so a ) inside '...' does not count. For echo(')') the result is
        // 0, while for a(] it is 3, since ] at index 2 does not match the ( on top.
        if (characters != null) {
            Stack<Integer> stack = new Stack<Integer>();
            for (int i = start; i < end; i++) {
                if (characters[i] == '(' || characters[i] == '[' || characters[i] == '{') {
                    if (stack.isEmpty() || (characters[stack.peek()] != '"' && characters[stack.peek()] != '\'')) {
                        stack.push(i);
                    }
                } else if (characters[i] == ')') {
                    if (stack.isEmpty()) {
                        return i + 1;
                    } else if (characters[stack.peek()] == '(') {
                        stack.pop();
                    } else if (characters[stack.peek()] == '"' || characters[stack.peek()] == '\'') {
                    } else {
                        return i + 1;
                    }
                } else if (characters[i] == ']') {
                    if (stack.isEmpty()) {
                        return i + 1;
                    } else if (characters[stack.peek()] == '[') {
                        stack.pop();
                    } else if (characters[stack.peek()] == '"' || characters[stack.peek()] == '\'') {
                    } else {
                        return i + 1;
                    }
                } else if (characters[i] == '}') {
                    if (stack.isEmpty()) {
                        return i + 1;
                    } else if (characters[stack.peek()] == '{') {
                        stack.pop();
                    } else if (characters[stack.peek()] == '"' || characters[stack.peek()] == '\'') {
                    } else {
                        return i + 1;
                    }
                } else if (characters[i] == '"') {
                    // A quote opens a string unless one is already open; a quote of the other kind
                    // inside a string is ignored.
                    if (stack.isEmpty() || (characters[stack.peek()] != '"' && characters[stack.peek()] != '\'')) {
                        stack.push(i);
                    } else if (characters[stack.peek()] == '"') {
                        stack.pop();
                    }
                } else if (characters[i] == '\'') {
                    if (stack.isEmpty() || (characters[stack.peek()] != '"' && characters[stack.peek()] != '\'')) {
                        stack.push(i);
                    } else if (characters[stack.peek()] == '\'') {
                        stack.pop();
                    }

                }
            }
            // Anything left open reports the position of the innermost unclosed symbol plus 1.
            if (!stack.isEmpty()) {
                return stack.peek() + 1;
            }

        }
        return 0;
    }

    /**
     * Demonstration that expands two script blocks whose for loops each contain a } inside the
     * block, echoing one insert statement per comma-separated item.
     */
    public static void main(String[] args) throws ParserException {
        EasyScriptParser esp = new EasyScriptParser(new EasyScript());
        StringBuffer sb = new StringBuffer();
        sb.append("insert into test1 values (#uuid()#,#time()#,#strs#);");
        sb.append("%{");
        sb.append("var ss ='' ");
        sb.append("for(item : split(strs,',')){");
        sb.append("echo(\"insert into test1 values (#uuid()#,#time()#,'%s');\",item);");
        sb.append("}");
        sb.append("}");
        sb.append("%{");
        sb.append("for(item : split(strs,',')){");
        sb.append("echo(\"insert into test1 values (#uuid()#,#time()#,'%s');\",item);");
        sb.append("}");
        sb.append("}");
        EasyScriptContext context = new EasyScriptContext();
        context.set("strs", "aa,bb,cc,dd,ee");

        String bc = esp.toString(sb.toString(), context);
        System.out.println(bc);
    }
}
