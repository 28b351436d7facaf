/*
 * Marks a class whose GET and POST methods EasyRESTfulController registers. It carries @Component
 * as a meta-annotation, and its value defaults to empty.
 */
package cn.com.velnelix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface RESTful
{
	String value() default "";
}
