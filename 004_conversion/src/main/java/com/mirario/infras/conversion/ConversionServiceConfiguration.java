/*
 * Builds a Spring formatting conversion service bean from Spring's default converters and
 * formatters, then lets an optional FormatterRegistrar bean add its own.
 */
package com.mirario.infras.conversion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistrar;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.format.support.FormattingConversionService;

@Configuration
public class ConversionServiceConfiguration {
	
	/**
	 * Not required, so startup succeeds without any registrar bean; the field then stays null and
	 * the check below skips registration.
	 */
	@Autowired(required=false)
	private FormatterRegistrar formatterRegistrar;
	
	@Bean
	@Qualifier("default")
	public FormattingConversionService conversionService() {
		DefaultFormattingConversionService conversionService = new DefaultFormattingConversionService();
		if (this.formatterRegistrar != null) {
			this.formatterRegistrar.registerFormatters(conversionService);
		}
		return conversionService;
	}

}
