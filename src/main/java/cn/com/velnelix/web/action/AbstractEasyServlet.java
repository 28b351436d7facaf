/*
 * Runs the first six start-up steps of the framework in a fixed order and keeps the set of every
 * class found by component scanning. Configuration and the shared EasyContext are created first,
 * then servlet parameters are copied into the context. Property files and table-user pairs are
 * published both as servlet context attributes and as context entries, after which data sources
 * and the SQL pool are set up. Finally the configured packages are scanned, and each component
 * class is instantiated with its SqlRunner fields injected. Subclasses continue from the component
 * objects this leaves in EasyContext, and getEasyURI supplies the lookup key for request dispatch.
 */
package cn.com.velnelix.web.action;

import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.conf.EasyConfiguration;
import cn.com.velnelix.core.io.PropertyResource;
import cn.com.velnelix.core.reflect.EasyDependencyInjection;
import cn.com.velnelix.core.sql.EasyDataSource;
import cn.com.velnelix.core.sql.EasySqlPoolDebug;
import cn.com.velnelix.core.sql.SqlRunner;
import cn.com.velnelix.util.ClassUtils;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * <code>{@link cn.com.velnelix.web.action.AbstractEasyServlet}</code> 响应Servlet抽象类.
 * 
 * <p>
 * AbstractEasyServlet 响应Servlet抽象类.<br>
 * 
 *
 */
public abstract class AbstractEasyServlet extends HttpServlet implements EasyServlet {
	/**
	 * Separator for list-valued parameters; loadResources also accepts commas by rewriting them to
	 * this before splitting.
	 */
	public final String SEPARATOR = ";";

	/**
	 * One injector, shared by SqlRunner injection here and by component dependency injection in
	 * subclasses.
	 */
	protected EasyDependencyInjection dependencyInjection = new EasyDependencyInjection();
	// 所有Class
	private final Set<Class<?>> classes = new LinkedHashSet<>();

	/**
	 * 获取已加载Class
	 * 
	 * @return
	 */
	public Set<Class<?>> getClasses() {
		// Returns the servlet's own set, in scan order, not a copy.
		return classes;
	}

	/**
	 * 框架初始化部分
	 */
	@Override
	public void init() throws ServletException {
		// 初始化配置
		this.initEasyConfiguration();
		// 初始化应用共享变量map
		this.initEasyContext();
		// 加载properties文件
		this.loadResources();
		// 初始化数据源
		this.initDataSource();
		// 初始化sql池
		this.initSqlPool();
		// 扫描注释配置
		this.componentScan();
	}

	/**
	 * 获取上下文参数
	 * 
	 * @param name
	 * @return
	 */
	public String getServletContextParameter(String name) {
		return this.getServletContext().getInitParameter(name);
	}

	/**
	 * 设置Servlet上下文共享变量
	 * 
	 * @param key
	 * @param value
	 */
	public void setServletContextAttribute(String key, Object value) {
		getServletContext().setAttribute(key, value);
	}

	/**
	 * 判定是否组件
	 * 
	 * @param clazz
	 * @return
	 */
	public boolean isComponent(Class<?> clazz) {
		// A class counts as a component if it carries @Component directly, or carries an
		// annotation that is itself annotated with @Component. Only that one level of
		// meta-annotation is checked.
		Annotation[] annotations = clazz.getAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation.annotationType().equals(Component.class)) {
				return true;
			}
			if (annotation.annotationType().getAnnotation(Component.class) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param request
	 * @return
	 */
	public String getEasyURI(HttpServletRequest request) {
		// Path info is used unchanged when present. Otherwise the servlet path is taken with
		// everything from its last dot removed, so '/user/list.do' becomes '/user/list'; that dot
		// may sit anywhere in the path.
		String uri = request.getPathInfo();
		if (uri == null) {
			uri = request.getServletPath();
			int index = uri.lastIndexOf(".");
			if (index != -1) {
				uri = uri.substring(0, index);
			}
		}
		return uri;
	}

	/**
	 * 初始化配置
	 * 
	 * @throws ServletException
	 */
	@Override
	public void initEasyConfiguration() throws ServletException {
		EasyConfiguration econf = new EasyConfiguration();
		EasyContext.getContext().setConfiguration(econf);
		logger.debug("1. Easy framework configuration initialization success");
	}

	/**
	 * 初始化应用程序上下文<br>
	 * 
	 * @throws ServletException
	 */
	@Override
	public void initEasyContext() throws ServletException {
		// Data source, extra data source, table users and properties come from context-wide init
		// parameters, while componentScan comes from this servlet's own init parameters; a missing
		// one is stored as null.
		EasyContext.getContext().setEasyDataSource(getServletContextParameter("easyDataSource"));
		EasyContext.getContext().setEasyExtDataSource(getServletContextParameter("easyExtDataSource"));
		EasyContext.getContext().setEasyTableUsers(getServletContextParameter("easyTableUsers"));
		EasyContext.getContext().setEasyProperties(getServletContextParameter("easyProperties"));
		EasyContext.getContext().setBasePath(getServletContext().getContextPath());
		EasyContext.getContext().setRealPath(getServletContext().getRealPath("/"));
		EasyContext.getContext().setComponentScan(getInitParameter("componentScan"));
		EasyContext.getContext().setServletcontext(getServletContext());
		logger.debug("2. Easy framework context initialization success");
	}

	/**
	 * properties文件加载<br>
	 * 存在重名则相互覆盖
	 * 
	 * @throws ServletException
	 */
	@Override
	public void loadResources() throws ServletException {
		String propertiesLocation = EasyContext.getContext().getEasyProperties();
		PropertyResource pr = new PropertyResource();
		// With no easyProperties parameter nothing is loaded. Otherwise
		// 'a.properties,b.properties' is split into two locations, and a key repeated across files
		// is written again, so the last file's value is written last.
		if (propertiesLocation != null) {
			propertiesLocation = propertiesLocation.replaceAll(",", SEPARATOR);
			for (String location : propertiesLocation.split(SEPARATOR)) {
				Map<String, String> attributes = pr.getBundle(location);
				for (Map.Entry<String, String> entry : attributes.entrySet()) {
					setServletContextAttribute(entry.getKey(), entry.getValue());
					EasyContext.getContext().put(entry.getKey(), entry.getValue());
				}
			}
		}
		logger.debug("3. Easy framework property resource file loaded successfully");
	}

	/**
	 * 初始化数据源连接
	 * 
	 * @throws ServletException
	 * 
	 */
	@Override
	public void initDataSource() throws ServletException {
		String dataSource = EasyContext.getContext().getEasyDataSource();
		// A value of four characters or fewer is treated as absent, and no primary data source is
		// created.
		if (dataSource != null && dataSource.length() > 4) {
			EasyContext.getContext().setDataSource(new EasyDataSource(dataSource));
		}
		if (EasyContext.getContext().getEasyExtDataSource() != null && EasyContext.getContext().getEasyExtDataSource().length() > 4) {
			// Extra data sources are split on semicolons only, and each entry creates one
			// additional data source.
			String[] extDataSources = EasyContext.getContext().getEasyExtDataSource().split(SEPARATOR);
			for (String extDataSource : extDataSources) {
				EasyContext.getContext().addDataSource(new EasyDataSource(extDataSource));
			}
		}
		if (EasyContext.getContext().getEasyTableUsers() != null) {
			for (String tableUser : EasyContext.getContext().getEasyTableUsers().split(SEPARATOR)) {
				// Each semicolon-separated entry is 'name,value'. For example, 'orders, app'
				// stores the key 'orders' with the value 'app'; an entry without a comma is
				// skipped.
				String[] user = tableUser.split(",");
				if (user.length > 1) {
					setServletContextAttribute(user[0].trim(), user[1].trim());
					EasyContext.getContext().put(user[0].trim(), user[1].trim());
				}
			}
		}
		logger.debug("4. Easy framework data source initialization success");
	}

	/**
	 * 初始化sql池
	 * 
	 * @throws ServletException
	 * 
	 */
	@Override
	public void initSqlPool() throws ServletException {
		EasyConfiguration conf = EasyContext.getContext().getConfiguration();
		// In debug mode the pool is replaced with the debug variant before mappings are added, so
		// the mappings land in that replacement pool.
		if (conf.getBoolean("easy.debug")) {
			EasyContext.getContext().setSqlPool(new EasySqlPoolDebug());
		}
		for (String mapping : conf.getMappings()) {
			EasyContext.getContext().getSqlPool().add(mapping);
		}
		logger.debug("5. Easy framework sql pool initialization success");
	}

	/**
	 * 组件扫描
	 * 
	 * @throws ServletException
	 * 
	 */
	@Override
	public void componentScan() throws ServletException {
		logger.debug("6. Start scanning component");
		// Read from the servlet init parameter rather than the copy in EasyContext; a missing
		// value aborts start-up.
		String componentScan = getInitParameter("componentScan");
		if (componentScan == null) {
			throw new ServletException("组件扫描路径不能为空");
		}
		for (String path : componentScan.trim().split(SEPARATOR)) {
			classes.addAll(ClassUtils.getClasses(path.trim()));
		}
		// The framework's extension package is scanned in addition to the configured paths; the
		// LinkedHashSet keeps a class found twice only once.
		classes.addAll(ClassUtils.getClasses("cn.com.velnelix.ext"));
		// 所有组件都需要注入SqlRunner
		int index=0;
		for (Class<?> clazz : classes) {
			try {
				if (isComponent(clazz)) {
					// Components are created through their no-argument constructor; an
					// instantiation or access failure stops start-up with a ServletException.
					Object obj = clazz.newInstance();
					daoInjection(obj);
					EasyContext.getContext().addComponentObject(obj);
					logger.debug("6."+ (++index) +". Component=>" + clazz.getName() + " SqlRunner injection is completed.");
				}
			} catch (IllegalAccessException | InstantiationException e) {
				throw new ServletException("组件实例化错误",e);
			}
		}
		logger.debug("6. Component scan completion");
	}

	/**
	 * 注入SqlRunner
	 * 
	 * @param obj
	 * @throws ServletException
	 */
	private void daoInjection(Object obj) throws ServletException {
		try {
			// Fields of type SqlRunner are filled before the object is registered, so they are
			// already set when the later dependency-injection and init steps run.
			dependencyInjection.fieldDependencyInjection(SqlRunner.class, obj);
		} catch (IllegalAccessException | InstantiationException e) {
			throw new ServletException("组件【"+obj.getClass().getName()+"】SqlRunner实例化错误",e);
		}
	}
}
