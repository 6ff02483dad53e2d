/*
 * Registers a DefaultBeanPropertyBinder on the conversion service qualified "infras-default",
 * unless the application already defines a BeanPropertyBinder or sets
 * infras.bean-property-binder.enabled to anything but true.
 */
package com.mirario.infras.beans.binder.autoconfigure;

import com.mirario.infras.beans.binder.BeanPropertyBinder;
import com.mirario.infras.beans.binder.DefaultBeanPropertyBinder;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.convert.ConversionService;

@Configuration
@ConditionalOnMissingBean(BeanPropertyBinder.class)
@ConditionalOnProperty(prefix = "infras.bean-property-binder", name = "enabled", havingValue = "true", matchIfMissing = true)
@AutoConfigureOrder(Ordered.LOWEST_PRECEDENCE)
public class BeanPropertyBinderAutoConfiguration {

	@Bean
	public BeanPropertyBinder defaultBeanPropertyBinder(@Qualifier("infras-default") ConversionService conversionService) {
		return new DefaultBeanPropertyBinder(conversionService);
	}

}
