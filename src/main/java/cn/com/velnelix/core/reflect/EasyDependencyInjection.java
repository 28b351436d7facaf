/*
 * Injects values into fields by reflection. componentDependencyInjection fills fields marked with
 * Component from a map keyed by name. The fieldDependencyInjection overloads create one instance
 * of a given class and assign it to every declared field of exactly that type. Both scan only
 * fields declared directly on the target class and force access, so private fields are filled too;
 * failures are logged and rethrown.
 */
package cn.com.velnelix.core.reflect;

import cn.com.velnelix.annotation.Component;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasyDependencyInjection {

    private final Log logger = LogFactory.getLog(this.getClass());

    /**
     * For each Component field, an empty annotation value means the key is the field type's fully
     * qualified class name, e.g. java.lang.String; otherwise the annotation value itself is the
     * key. A missing key or a null entry raises IllegalArgumentException naming the target class.
     */
    public void componentDependencyInjection(Map<String, Object> components, Class<?> targetClazz,
            Object targetObject) throws IllegalAccessException {
        for (Field field : targetClazz.getDeclaredFields()) {
            Component annotation = field.getAnnotation(Component.class);
            if (annotation != null) {
                try {
                    if ("".equals(annotation.value())) {
                        if (components.get(field.getType().getName()) == null) {
                            logger.error("Object dependency injection not exist in " + targetClazz.getName());
                            throw new IllegalArgumentException("Object dependency injection not exist in "
                                    + targetClazz.getName());
                        }
                        field.setAccessible(true);
                        field.set(targetObject, components.get(field.getType().getName()));
                    } else {
                        if (components.get(annotation.value()) == null) {
                            logger.error("Object dependency injection not exist in " + targetClazz.getName());
                            throw new IllegalArgumentException("Object dependency injection not exist in "
                                    + targetClazz.getName());
                        }
                        field.setAccessible(true);
                        field.set(targetObject, components.get(annotation.value()));
                    }
                } catch (IllegalArgumentException e) {
                    // Errors are logged and then rethrown unchanged, so callers still see the
                    // original exception.
                    logger.error(e.getMessage());
                    throw e;
                } catch (IllegalAccessException e) {
                    logger.error(e.getMessage());
                    throw e;
                }
            }
        }
    }

    /**
     * Uses the object's runtime class as the class whose fields are scanned.
     */
    public void fieldDependencyInjection(Class<?> clazz, Object targetObj) throws IllegalAccessException,
            InstantiationException {
        fieldDependencyInjection(clazz, targetObj.getClass(), targetObj);
    }

    /**
     * clazz.newInstance needs an accessible no-argument constructor; the single new instance is
     * shared by every matching field.
     */
    public void fieldDependencyInjection(Class<?> clazz, Class<?> targetClazz, Object targetObj)
            throws IllegalAccessException, InstantiationException {
        try {
            fieldDependencyInjection(clazz, clazz.newInstance(), targetClazz, targetObj);
        } catch (InstantiationException e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    public void fieldDependencyInjection(Class<?> clazz, Object obj, Class<?> targetClazz, Object targetObj)
            throws IllegalAccessException {
        for (Field field : targetClazz.getDeclaredFields()) {
            // Matching uses exact type equality, so a field declared as a supertype or interface
            // of clazz is not filled.
            if (field.getType().equals(clazz)) {
                try {

                    field.setAccessible(true);
                    field.set(targetObj, obj);
                } catch (IllegalArgumentException e) {
                    logger.error(e.getMessage());
                    throw e;
                } catch (IllegalAccessException e) {
                    logger.error(e.getMessage());
                    throw e;
                }
            }
        }
    }
}
