/*
 * Wraps a JEXL evaluation context that also keeps its own namespace map, so function objects
 * registered through setFunctions are found when a script calls prefix:function. Variables are
 * read and written through get, set and has on the wrapped context.
 */
package cn.com.velnelix.core.script;

import java.util.HashMap;
import java.util.Map;

public class EasyScriptContext {

    private final EnhancedContext scriptContext = new EnhancedContext();

    public EnhancedContext getScriptContext() {
        return scriptContext;
    }

    public Object get(String name){
    	return scriptContext.get(name);
    }

	public void set(String name, Object value){
		scriptContext.set(name, value);
	}

	public boolean has(String name){
		return scriptContext.has(name);
	}

    public class EnhancedContext extends JexlEvalContext {

        int factor = 6;

        final Map<String, Object> funcs = new HashMap<String, Object>();

        public Map<String, Object> getFuncs() {
            return funcs;
        }

        public void setFunctions(String namespace, Object function) {
            funcs.put(namespace, function);
        }

        /**
         * Only registered namespaces resolve; an unknown prefix yields null.
         */
        @Override
        public Object resolveNamespace(String name) {
            return funcs.get(name);

        }

    }

}
