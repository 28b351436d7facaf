/*
 * Runtime-retained annotation for types or fields whose required name stays readable through
 * reflection at run time.
 */
package cn.com.velnelix.jaxb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Element {

	String name();

}
