/*
 * Compiles and runs JEXL expressions or scripts against the inner context of an EasyScriptContext.
 */
package cn.com.velnelix.core.script;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.JexlScript;

public class EasyScriptEngine {

    /**
     * Strict, non-silent mode makes undefined variables and similar errors throw instead of
     * yielding null; parsed sources are cached, up to 512 entries.
     */
    private final JexlEngine scriptEngine = new JexlBuilder().strict(true).silent(false).cache(512).create();

    public Object evaluate(String expression, EasyScriptContext context) {
        JexlExpression e = scriptEngine.createExpression(expression);
        return e.evaluate(context.getScriptContext());
    }

    public Object execute(String script, EasyScriptContext context) {
        JexlScript s = scriptEngine.createScript(script);
        return s.execute(context.getScriptContext());
    }

}
