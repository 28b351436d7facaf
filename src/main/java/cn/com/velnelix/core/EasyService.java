/*
 * Represents one registered service object with a path, a type and its methods keyed by name, and
 * renders that service as a JavaScript object literal. Methods are added one by one or in bulk,
 * then buildJavaScript walks them to emit one client function per method that forwards its
 * arguments and a callback to client-side invoke helpers.
 */
package cn.com.velnelix.core;

import cn.com.velnelix.core.reflect.EasyMethod;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasyService
{

	private final Log logger=LogFactory.getLog(getClass());

	public static final String SERVICE_TYPE_CONTROLLER="controller";

	public static final String SERVICE_TYPE_JAVASCRIPT="js";
	
	public static final String SERVICE_TYPE_RESTFUL="rest";
	
	public static final String SERVICE_TYPE_RMI="rmi";
	

	// 该service对应的服务ID，最后一个元素是javascript的对象名
	private final String path;

	// 该service对应的服务对象
	private final Object serviceObject;
	
	private final String type;

	/**
	 * Keyed by method name only, so a later method with the same name, such as an overload,
	 * replaces the earlier one.
	 */
	private Map<String,EasyMethod> methods=new HashMap<String,EasyMethod>();

	public EasyService(String path,Object serviceObject,final String type)
	{
		this.path=path;
		this.serviceObject=serviceObject;
		this.type=type;
	}

	public String getPath()
	{
		return path;
	}

	public Object getServiceObject()
	{
		return serviceObject;
	}
	
	public String getType()
	{
		return type;
	}

	public Map<String,EasyMethod> getMethods()
	{
		return methods;
	}

	public void setMethods(Map<String,EasyMethod> methods)
	{
		this.methods=methods;
	}

	public Map<String,EasyMethod> addMethod(EasyMethod method)
	{
		this.methods.put(method.getName(), method);
		return methods;
	}

	public Map<String,EasyMethod> addMethod(Method method)
	{
		return addMethod(new EasyMethod(method));
	}

	public Map<String,EasyMethod> addMethods(Method[]methods)
	{
		for(Method method:methods)
		{
			addMethod(method);
		}
		return this.methods;
	}

	public Class<?> getServiceClass()
	{
		return serviceObject.getClass();
	}

	/**
	 * For the path "a.b.Svc" it first emits "if(a==null)var a={};if(a.b==null)a.b={};" so each
	 * namespace level exists, then assigns "a.b.Svc={...};"; a path with no dot skips the
	 * namespace part. Functions appear in the map's iteration order.
	 */
	public StringBuffer buildJavaScript()
	{
		StringBuffer javascript=new StringBuffer();
		int lastDotIndex=path.lastIndexOf(".");
		String packageName=lastDotIndex!=-1?path.substring(0, lastDotIndex):null;
		String namespace="";

		if(packageName!=null)
		{
			String[]segments=packageName.split("\\.");
			int len=segments.length;
			for(int i=0;i<len;++i)
			{
				if(i==0)
				{
					namespace+=segments[i];
					javascript.append("if(").append(namespace).append("==null)var ").append(namespace).append("={};");
				}else
				{
					namespace+="."+segments[i];
					javascript.append("if(").append(namespace).append("==null)").append(namespace).append("={};");
				}
			}
		}
		javascript.append(path).append("={");

		int functionIndex=0;

		for(EasyMethod method:methods.values())
		{
			// Native methods get no client function.
			if(Modifier.isNative(method.getModifiers()))
			{
				continue;
			}
			int index=0;
			String methodParameters="";
			String parameters="";

			// Counts only functions actually written, so a skipped native method never leaves a
			// stray comma.
			if(functionIndex>0)
			{
				javascript.append(",");
			}

			if(method.getParameterNames()!=null)
			{
				for(String parameterName:method.getParameterNames())
				{
					++index;
					methodParameters+=parameterName+",";
					if(index==1)
					{
						parameters+=parameterName+":"+parameterName;
					}else
					{
						parameters+=","+parameterName+":"+parameterName;
					}
				}
			}
			// For parameters x and y this writes "function(x,y,callback){var
			// parameters={x:x,y:y};", so the callback always comes last.
			javascript.append(method.getName()).append(":function(").append(methodParameters).append("callback){");
			javascript.append("var parameters={").append(parameters).append("};");

			// Each generated function sends this service's path, the method name and the collected
			// parameters to the client-side helper together with the callback.
			javascript.append("cn.com.velnelix.util.invokeEasyService(cn.com.velnelix.util.wrapEasyParameter(\"").append(this.path).append("\",\"")
					.append(method.getName()).append("\",parameters)").append(",callback").append(");");
			javascript.append("}");

			++functionIndex;
		}

		javascript.append("};");
		return javascript;
	}

}
