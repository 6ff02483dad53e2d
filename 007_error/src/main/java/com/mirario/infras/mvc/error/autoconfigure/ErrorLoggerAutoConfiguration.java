/*
 * Registers ErrorLogger as a bean with no conditions, ordered before ErrorMvcAutoConfiguration, so
 * the DispatcherServlet finds it among its handler exception resolvers.
 */
package com.mirario.infras.mvc.error.autoconfigure;

import com.mirario.infras.mvc.error.ErrorLogger;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
public class ErrorLoggerAutoConfiguration {

	@Bean
	public ErrorLogger errorLogger() {
		return new ErrorLogger();
	}

}
