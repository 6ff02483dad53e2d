/*
 * Writes values onto an existing object by property path and reads them back, through Spring's
 * DataBinder for writes and a BeanWrapper for reads. Each call wraps the bean anew, sharing only
 * the conversion service, and both wrappers create missing intermediate objects along nested
 * paths.
 */
package com.mirario.infras.beans.binder;

import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyAccessException;
import org.springframework.core.convert.ConversionService;
import org.springframework.validation.BindingResult;
import org.springframework.validation.DataBinder;
import org.springframework.validation.DefaultBindingErrorProcessor;

public class DefaultBeanPropertyBinder implements BeanPropertyBinder {

    private final ConversionService conversionService;

    public DefaultBeanPropertyBinder(ConversionService conversionService) {
        this.conversionService = conversionService;
    }

    @Override
    public void setPropertyValue(Object bean, String propertyPath, Object propertyValue) {
        DataBinder dataBinder = this.createDataBinder(bean);
        MutablePropertyValues propertyValues = new MutablePropertyValues().add(propertyPath, propertyValue);
        dataBinder.bind(propertyValues);
    }

    @Override
    public void bindProperties(Object bean, Map<String, Object> propertyValues) {
        DataBinder dataBinder = this.createDataBinder(bean);
        dataBinder.bind(new MutablePropertyValues(propertyValues));
    }

    @Override
    public <T> T getPropertyValue(Object bean, String propertyPath) {
        BeanWrapper beanWrapper = this.createBeanWrapper(bean);
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) beanWrapper.getPropertyValue(propertyPath);
    }

    private BeanWrapper createBeanWrapper(Object bean) {
        // Passing false skips registering Spring's default property editors, which leaves type
        // conversion to the conversion service.
        BeanWrapperImpl beanWrapper = new BeanWrapperImpl(false);
        beanWrapper.setBeanInstance(bean);
        // With auto-grow, reading a path such as "a.b" while a is null instantiates a and sets it
        // on the bean, so a read can change the bean.
        beanWrapper.setAutoGrowNestedPaths(true);
        beanWrapper.setConversionService(this.conversionService);
        return beanWrapper;
    }

    private DataBinder createDataBinder(Object bean) {
        DataBinder dataBinder = new DataBinder(bean);
        dataBinder.setConversionService(this.conversionService);
        dataBinder.setAutoGrowNestedPaths(true);
        // Unknown paths, and paths through inaccessible or null nested properties, make bind throw
        // instead of being skipped.
        dataBinder.setIgnoreInvalidFields(false);
        dataBinder.setIgnoreUnknownFields(false);
        // Nor are values that cannot be converted: the caller gets the TypeMismatchException
        // instead of an error in a binding result that nobody reads.
        dataBinder.setBindingErrorProcessor(new DefaultBindingErrorProcessor() {
            @Override
            public void processPropertyAccessException(PropertyAccessException ex, BindingResult bindingResult) {
                throw ex;
            }
        });
        return dataBinder;
    }

}
