/*
 * Extends the base servlet start-up with five more steps that run after component scanning:
 * registering scanned component objects by name, injecting dependencies among them, calling their
 * init methods, wrapping @Controller objects as controller services, and mapping each @Action
 * method of those controllers to a path. Every step reads the component object list that
 * componentScan left in EasyContext. The order in init matters: injection needs the named
 * component map built first, and action mapping reads back the controllers registered just before
 * it.
 */
package cn.com.velnelix.web.action;

import cn.com.velnelix.annotation.Action;
import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.annotation.Controller;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.EasyService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import javax.servlet.ServletException;

public abstract class AbstractActionServlet extends AbstractEasyServlet {
	/**
	 * 框架初始化部分
	 */
	@Override
	public void init() throws ServletException {
		// The base init must run first, because it creates the configuration and context and fills
		// the component object list that every later step iterates.
		super.init();
		this.initComponent();
		this.dependencyInjection();
		this.classInitialization();
		this.initController();
		this.initAction();
	}

	/**
	 * 初始化组件<br>
	 */
	@Override
	public void initComponent() throws ServletException {
		logger.debug("6. Start initialization component");
		Class<?> clazz = null;
		int index=0;
		for (Object obj : EasyContext.getContext().getComponentObjects()) {
			clazz = obj.getClass();
			Component annotation = clazz.getAnnotation(Component.class);
			if (annotation != null) {
				// An empty annotation value falls back to the fully qualified class name as the
				// key; otherwise the given value is the key.
				if ("".equals(annotation.value())) {
					EasyContext.getContext().getComponents().put(clazz.getName(), obj);
				} else {
					EasyContext.getContext().getComponents().put(annotation.value(), obj);
				}
				logger.debug("6."+ (++index) +". Component=>" + clazz.getName() + " initialization success");
			}
		}
		logger.debug("6. Component initialization is completed");
	}

	/**
	 * 依赖注入<br>
	 */
	@Override
	public void dependencyInjection() throws ServletException {
		try {
			for (Object obj : EasyContext.getContext().getComponentObjects()) {
				// Each object receives its dependencies from the whole name-to-object map, so this
				// must follow initComponent; an access failure stops start-up as a
				// ServletException.
				dependencyInjection.componentDependencyInjection(EasyContext.getContext().getComponents(), obj.getClass(), obj);
			}
			logger.debug("7. Component dependency injection success");
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage());
			throw new ServletException(e.toString(), e);
		}
	}

	/**
	 * 类初始化init方法<br>
	 */
	@Override
	public void classInitialization() throws ServletException {
		for (Object obj : EasyContext.getContext().getComponentObjects()) {
			for (Method method : obj.getClass().getDeclaredMethods()) {
				try {
					// Only declared methods named init are called: a no-argument one directly, or
					// one taking exactly a Set, which receives every scanned class. Other
					// overloads are ignored, and an exception thrown inside init aborts start-up.
					if ("init".equals(method.getName()) && method.getParameterTypes().length == 0) {
						method.invoke(obj);
					} else if ("init".equals(method.getName()) && method.getParameterTypes().length == 1 && Set.class.equals(method.getParameterTypes()[0])) {
						method.invoke(obj, getClasses());
					}
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					throw new ServletException(e.toString(), e);
				}
			}
		}
		logger.debug("8. Component object initialization is completed");
	}

	/**
	 * 初始化控制器<br>
	 */
	@Override
	public void initController() throws ServletException {
		logger.debug("9. Start initialization controller");
		Class<?> clazz = null;
		int index=0;
		for (Object obj : EasyContext.getContext().getComponentObjects()) {
			clazz = obj.getClass();
			if (clazz.getAnnotation(Controller.class) != null) {
				// Controllers are detected by a direct @Controller annotation on the class and are
				// registered under the class name; initAction reads them back through
				// getControllers.
				EasyContext.getContext().addService(new EasyService(clazz.getName(), obj, EasyService.SERVICE_TYPE_CONTROLLER));
				logger.debug("9."+ (++index) +". Controller=>" + clazz.getName() + " initialization success");
			}
		}
		logger.debug("9. Controller initialization is completed");
	}

	/**
	 * 初始化action<br>
	 */
	@Override
	public void initAction() throws ServletException {
		logger.debug("10. Start initialization action");
		int index=0,i=0;
		for (EasyService controller : EasyContext.getContext().getControllers()) {
			++index;
			i=0;
			for (Method method : controller.getServiceClass().getDeclaredMethods()) {
				Action action = method.getAnnotation(Action.class);
				if (action != null) {
					String actionPath = action.value();
					// A blank action path aborts start-up with an IllegalArgumentException rather
					// than a ServletException.
					if (actionPath == null || actionPath.trim().length() == 0) {
						logger.error("Action must not be empty");
						throw new IllegalArgumentException("Action must not be empty");
					}
					// Paths are normalised to start with a slash, so 'user/list' and '/user/list'
					// both register as '/user/list', which is the form getEasyURI produces for
					// lookup.
					if (!actionPath.startsWith("/")) {
						actionPath = "/" + actionPath;
					}
					EasyAction easyAction = new EasyAction(controller, actionPath, method);
					EasyContext.getContext().getActionResources().put(actionPath, easyAction);
					logger.debug("10."+index+"." + (++i) + ". Action=>" + actionPath + " initialization success");
				}
			}
		}
		logger.debug("10. Action initialization is completed");
	}
}
