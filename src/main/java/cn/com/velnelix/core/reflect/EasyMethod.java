/*
 * Wraps a reflected Method, asking Spring's parameter-name discoverer for the names once in the
 * constructor. Name, modifiers, types and invocation are passed straight to the method.
 */
package cn.com.velnelix.core.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * A method with its real parameter names, read once from the class file.
 */
public class EasyMethod {

	/**
	 * One discoverer is shared by all instances; each instance consults it only once, when it is
	 * built.
	 */
	private static final ParameterNameDiscoverer discoverer = new DefaultParameterNameDiscoverer();

	private final Method method;

	private final String[] parameterNames;

	public EasyMethod(Method method) {
		this.method = method;
		this.parameterNames = discoverer.getParameterNames(method);
	}

	public String getName() {
		return method.getName();
	}

	public int getModifiers() {
		return method.getModifiers();
	}

	public Class<?>[] getParameterTypes() {
		return method.getParameterTypes();
	}

	/**
	 * Null when the class file keeps no names.
	 */
	public String[] getParameterNames() {
		return parameterNames;
	}

	/**
	 * Arguments go straight to Method.invoke, so an exception thrown by the target arrives wrapped
	 * in InvocationTargetException, and a null target works only for static methods.
	 */
	public Object invoke(Object target, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return method.invoke(target, args);
	}
}
