/*
 * Scans every component object for classes marked @RESTful and wraps each one in an EasyService.
 * Each public method carrying @GET or @POST becomes a RESTfulResource, which is filed in the
 * context's RESTful resource map, and then the service is registered. init reads the components
 * from EasyContext, so it must run after they are in place.
 */
package cn.com.velnelix.ext;

import cn.com.velnelix.annotation.Controller;
import cn.com.velnelix.annotation.GET;
import cn.com.velnelix.annotation.POST;
import cn.com.velnelix.annotation.RESTful;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.EasyService;
import cn.com.velnelix.restful.core.RESTfulResource;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RESTful资源收集类<br>
 * 此类功能；注册@RESTful类中@GET、@POST方法对应的资源
 */
@Controller
public class EasyRESTfulController {
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * 初始化RESTful资源
	 */
	public void init() {
		logger.debug("Start initialization RESTful resource");
		int index = 0;
		for (Object obj : EasyContext.getContext().getComponentObjects()) {
			Class<?> clazz = obj.getClass();
			if (clazz.getAnnotation(RESTful.class) != null) {
				EasyService service = new EasyService(clazz.getName(), obj, EasyService.SERVICE_TYPE_RESTFUL);
				// getMethods yields public methods only, inherited ones included. A method
				// carrying both annotations is registered once for each verb.
				for (Method method : clazz.getMethods()) {
					GET get = method.getAnnotation(GET.class);
					POST post = method.getAnnotation(POST.class);
					if (get != null) {
						addResource("REST_GET_", new RESTfulResource(service, path(get.value()), method));
					}
					if (post != null) {
						addResource("REST_POST_", new RESTfulResource(service, path(post.value()), method));
					}
				}
				// The service is added even when none of the class's methods is annotated.
				EasyContext.getContext().addService(service);
				logger.debug(++index + ". RESTful=>" + clazz.getName() + " initialization success");
			}
		}
		logger.debug("RESTful resource initialization is completed");
	}

	/**
	 * 资源按请求方法和路径层级分组，如"/user/{id}"的GET资源存于"REST_GET_2"
	 */
	private void addResource(String prefix, RESTfulResource resource) {
		Map<String, Set<RESTfulResource>> resources = EasyContext.getContext().getRestfulResource();
		String key = prefix + resource.getLevel();
		if (!resources.containsKey(key)) {
			// A LinkedHashSet keeps the resources of one group in registration order.
			resources.put(key, new LinkedHashSet<RESTfulResource>());
		}
		resources.get(key).add(resource);
	}

	private String path(String path) {
		// Adds a leading slash when it is missing, so "user/{id}" becomes "/user/{id}".
		return path.startsWith("/") ? path : "/" + path;
	}
}
