package cn.com.velnelix.web.taglib.logic;

/**
 * <p>Title: EasyP</p>
 *
 * <p>Description: 标签参数接口</p>
 *
 */
public interface ParameterI
{
	/**
	 * <p>添加参数</p>
	 * @param value Object
	 */
	public void addParameter(Object value);
}
