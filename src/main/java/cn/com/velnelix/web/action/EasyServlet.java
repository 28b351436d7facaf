package cn.com.velnelix.web.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Startup contract, called in order: configuration, context, properties, data sources, sql pool
 * and scan, then the component, injection, init-method, controller and action phases. The numbered
 * log messages follow this order.
 */
public interface EasyServlet {
	/**
	 * One logger shared by all implementations, named after this interface.
	 */
	public static final Log logger = LogFactory.getLog(EasyServlet.class);

	/**
	 * 初始化配置
	 * @throws ServletException
	 */
	public void initEasyConfiguration() throws ServletException;

	/**
	 * 初始化应用程序上下文<br>
	 * @throws ServletException
	 */
	public void initEasyContext() throws ServletException;

	/**
	 * properties文件加载<br>
	 * 存在重名则相互覆盖<br>
	 * @throws ServletException
	 */
	public void loadResources() throws ServletException;

	/**
	 * 初始化数据源连接
	 * 
	 * @throws ServletException
	 * 
	 */
	public void initDataSource() throws ServletException;

	/**
	 * 初始化sql池
	 * 
	 * @throws ServletException
	 * 
	 */
	public void initSqlPool() throws ServletException;

	/**
	 * 组件扫描
	 * 
	 * @throws ServletException
	 * 
	 */
	public void componentScan() throws ServletException;

	/**
	 * 初始化组件<br>
	 */
	public void initComponent() throws ServletException;

	/**
	 * 依赖注入<br>
	 */
	public void dependencyInjection() throws ServletException;

	/**
	 * 类初始化init方法<br>
	 */
	public void classInitialization() throws ServletException;

	/**
	 * 初始化控制器<br>
	 */
	public void initController() throws ServletException;

	/**
	 * 初始化action<br>
	 */
	public void initAction() throws ServletException;

	/**
	 * 处理http请求
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
