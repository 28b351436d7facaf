/*
 * Binds one method of a service to a path and runs it on that service's object. Building it reads
 * the method's parameter types and names into an array of parameter descriptors and computes a
 * path depth from the number of slash-separated segments.
 */
package cn.com.velnelix.core;

import cn.com.velnelix.core.reflect.EasyMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EasyResource
{
	// 服务
	private final EasyService service;

	// 服务ID
	private final String path;

	// 服务对应的方法
	private final EasyMethod method;

	private int level=0;
	
	/**
	 * Left null when the method takes no parameters; when names are missing or their count differs
	 * from the type count, the array is created but every slot stays null.
	 */
	private EasyParameter[]parameters=null;

	/**
	 * The depth for a path such as "/a/b" is computed from its split into "", "a", "b", which has
	 * three parts, giving a level of 2.
	 */
	public EasyResource(EasyService service,final String path,final EasyMethod method)
	{
		this.service=service;
		this.path=path;
		this.method=method;
		Class<?>[]types=method.getParameterTypes();
		int length=types.length;
		if(length>0)
		{
			parameters=new EasyParameter[length];
			String[]parameterNames=method.getParameterNames();
			if(parameterNames!=null&&parameterNames.length>0&&parameterNames.length==length)
			{
				for(int i=0;i<length;++i)
				{
					EasyParameter parameter=new EasyParameter();
					parameter.setName(parameterNames[i]);
					parameter.setType(types[i]);
					parameter.setIndex(i);
					parameters[i]=parameter;
				}
			}
		}
		// 路径层级：按"/"分隔的段数减一
		level=getPath().split("/").length-1;
	}

	public EasyResource(EasyService service,final String path,final Method method)
	{
		this(service,path,new EasyMethod(method));

	}

	public EasyService getService()
	{
		return service;
	}

	public String getPath()
	{
		return path;
	}

	public EasyMethod getMethod()
	{
		return method;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level=level;
	}

	public EasyParameter[] getParameters()
	{
		return parameters;
	}

	public EasyParameter getParameter(int index)
	{
		return parameters[index];
	}
	
	/**
	 * Always calls the method on the owning service's object, passing the arguments through
	 * unchanged.
	 */
	public Object execute(Object...args)throws IllegalArgumentException,IllegalAccessException,InvocationTargetException
	{
		return this.method.invoke(this.service.getServiceObject(), args);
	}
}
