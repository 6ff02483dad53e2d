/*
 * Contract for writing one or several values into a bean by property path and reading one back.
 */
package com.mirario.infras.beans.binder;

import java.util.Map;

public interface BeanPropertyBinder {

    void setPropertyValue(Object bean, String propertyPath, Object propertyValue);

    void bindProperties(Object bean, Map<String, Object> propertyValues);

    <T> T getPropertyValue(Object bean, String propertyPath);

}
