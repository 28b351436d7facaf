/*
 * Holds a parameter's name, type and index as plain mutable fields. Nothing here checks them or
 * keeps the three consistent with each other.
 */
package cn.com.velnelix.core;

/**
 * One method parameter: its real name, its type and its position.
 */
public class EasyParameter
{
	private String name;

	private Class<?> type;

	private int index;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public Class<?> getType()
	{
		return type;
	}

	public void setType(Class<?> type)
	{
		this.type=type;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index=index;
	}
}
