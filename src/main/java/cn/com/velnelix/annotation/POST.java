/*
 * Keeps the path template at run time for reflection; EasyRESTfulController reads it and adds a
 * leading slash when it is missing.
 */
package cn.com.velnelix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@link RESTful} class as the POST resource of a path template such as
 * "/user/{id}".
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST
{
	String value();
}
