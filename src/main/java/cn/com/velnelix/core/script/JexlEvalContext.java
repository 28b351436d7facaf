package cn.com.velnelix.core.script;

import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.MapContext;

/**
 * JEXL context holding the script variables (get, set, has); subclasses say how a function
 * namespace resolves, the null name being the one of unprefixed calls.
 */
public abstract class JexlEvalContext extends MapContext implements JexlContext.NamespaceResolver {
}
