package cn.com.velnelix.taglib.function;

/**
 * 定义JSP标签自定义函数扩展
 * 
 */
public class Functions extends cn.com.velnelix.web.taglib.function.Functions {
}
