/*
 * Runs JEXL expressions and scripts with a fixed set of function namespaces. Each call copies
 * every registered namespace into the given context's EnhancedContext and then hands that context
 * to the shared EasyScriptEngine. A system function object sits under the null namespace; the
 * default one collects echo output in a buffer owned by this instance, which init resets. Contexts
 * can be built from a map or a JSP PageContext, and failures are swallowed, returning an empty
 * string or, for the variants ending in 1, null.
 */
package cn.com.velnelix.core.script;

import cn.com.velnelix.util.WebUtils;
import cn.com.velnelix.web.taglib.function.Functions;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public class EasyScript {

    private final EasyScriptEngine scriptEngine = new EasyScriptEngine();
    /**
     * Maps each namespace to its function object; the null key holds the system function.
     */
    private final Map<String, Object> funcs = new HashMap<String, Object>();

    /**
     * Echo output shared by every script run through this instance until init clears it.
     */
    private StringBuffer scriptContextString = new StringBuffer();
    private SystemFunction systemFunction;

    public EasyScript() {
        // Each echo call appends the formatted text and returns everything echoed since the last
        // init, e.g. echo("%s;", "a") and then echo("%s;", "b") returns "a;b;".
        this.systemFunction = new SystemFunction() {
            @Override
            public String echo(String format, Object... args) {
                scriptContextString.append(String.format(format, args));
                return scriptContextString.toString();
            }
        };
        // Stored under the null key, which EnhancedContext.resolveNamespace looks up for calls
        // without a namespace prefix, such as echo(...).
        funcs.put(null, systemFunction);
    }

    public EasyScript(SystemFunction systemFunction) {
        this.systemFunction = systemFunction;
        funcs.put(null, systemFunction);
    }

    /**
     * A null namespace is refused because that key holds the system function; a namespace already
     * registered is replaced.
     */
    public void setFunctions(String namespace, Object function) {
        if (namespace == null) {
            throw new IllegalArgumentException("namespaces it must not be null.");
        }
        funcs.put(namespace, function);
    }

    /**
     * Call before each script whose echo output is wanted on its own.
     */
    public void init() {
        scriptContextString.setLength(0);
    }

    public EasyScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    /**
     * Every call returns a new, empty context.
     */
    public EasyScriptContext getScriptContext() {
        return new EasyScriptContext();
    }

    /**
     * A null map gives an empty context; otherwise each entry becomes a variable.
     */
    public EasyScriptContext getScriptContext(Map<String, Object> context) {
        EasyScriptContext scriptContext = getScriptContext();
        if (context != null) {
            for (Map.Entry<String, Object> entry : context.entrySet()) {
                scriptContext.set(entry.getKey(), entry.getValue());
            }
        }
        return scriptContext;
    }

    public EasyScriptContext getScriptContext(PageContext context) {
        Map<String, Object> pageContext = WebUtils.getWebContext(context);
        return getScriptContext(pageContext);
    }

    /**
     * Namespaces are copied into the context on every call, replacing same-named ones already
     * there. The result is cast unchecked, and any exception, such as a parse error or an
     * undefined variable in strict mode, yields an empty string.
     */
    public <T> T evaluateScript(String expression, EasyScriptContext context) {
        try {
            for (Map.Entry<String, Object> entry : funcs.entrySet()) {
                context.getScriptContext().setFunctions(entry.getKey(), entry.getValue());
            }
            return (T) getScriptEngine().evaluate(expression, context);
        } catch (Exception e) {
            return (T) "";
        }

    }

    public <T> T evaluateScript(String expression, Map<String, Object> context) {
        EasyScriptContext scriptContext = getScriptContext(context);
        return evaluateScript(expression, scriptContext);
    }

    public <T> T evaluateScript(String expression, PageContext context) {
        EasyScriptContext scriptContext = getScriptContext(context);
        return evaluateScript(expression, scriptContext);
    }

    /**
     * Same as evaluateScript, but returns null on failure, so a failure can be told apart from an
     * empty result.
     */
    public <T> T evaluateScript1(String expression, EasyScriptContext context) {
        try {
            for (Map.Entry<String, Object> entry : funcs.entrySet()) {
                context.getScriptContext().setFunctions(entry.getKey(), entry.getValue());
            }
            return (T) getScriptEngine().evaluate(expression, context);
        } catch (Exception e) {
            return null;
        }

    }

    public <T> T evaluateScript1(String expression, PageContext context) {
        EasyScriptContext scriptContext = getScriptContext(context);
        return evaluateScript1(expression, scriptContext);
    }

    /**
     * Runs a full script, which may contain statements such as var and for, rather than a single
     * expression; failures yield an empty string.
     */
    public <T> T executeScript(String script, EasyScriptContext context) {
        try {
            for (Map.Entry<String, Object> entry : funcs.entrySet()) {
                context.getScriptContext().setFunctions(entry.getKey(), entry.getValue());
            }
            return (T) getScriptEngine().execute(script, context);
        } catch (Exception e) {
            return (T) "";
        }

    }

    public <T> T executeScript(String script, PageContext context) {
        EasyScriptContext scriptContext = getScriptContext(context);
        return executeScript(script, scriptContext);

    }

    public <T> T executeScript(String script, Map<String, Object> context) {
        EasyScriptContext scriptContext = getScriptContext(context);
        return executeScript(script, scriptContext);
    }

    /**
     * Script variant that returns null on failure.
     */
    public <T> T executeScript1(String script, EasyScriptContext context) {
        try {
            for (Map.Entry<String, Object> entry : funcs.entrySet()) {
                context.getScriptContext().setFunctions(entry.getKey(), entry.getValue());
            }
            return (T) getScriptEngine().execute(script, context);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T executeScript1(String script, PageContext context) {
        EasyScriptContext scriptContext = getScriptContext(context);
        return executeScript1(script, scriptContext);

    }

    /**
     * Demonstration that registers Functions under the n namespace and runs n:java2json on a map
     * variable.
     */
    public static void main(String[] args) {
        EasyScript escript = new EasyScript();
        Map map = new HashMap();
        map.put("name", "test");
        map.put("pwd", "123456");

        EasyScriptContext esc = new EasyScriptContext();
        esc.set("map1", map);
        Map m = new HashMap();
        m.put("map1", map);
        escript.setFunctions("n", Functions.class);
        System.out.println((Object) escript.executeScript("n:java2json(map1)", m));
    }

}
