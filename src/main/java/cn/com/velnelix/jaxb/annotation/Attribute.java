/*
 * Runtime-retained field annotation whose required name value stays readable through reflection at
 * run time.
 */
package cn.com.velnelix.jaxb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Attribute {

	String name();

}
