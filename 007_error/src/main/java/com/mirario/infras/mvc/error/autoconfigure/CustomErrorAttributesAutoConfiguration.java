/*
 * Registers a CustomErrorAttributes bean as the application's ErrorAttributes, built from the
 * bound infras.mvc.custom-error properties. The whole configuration is active unless
 * infras.mvc.custom-error.enabled is set to false.
 */
package com.mirario.infras.mvc.error.autoconfigure;

import com.mirario.infras.mvc.error.CustomErrorAttributes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({CustomErrorProperties.class})
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@ConditionalOnProperty(prefix = "infras.mvc.custom-error",
		name = "enabled",
		matchIfMissing = true)
public class CustomErrorAttributesAutoConfiguration {

	@Autowired
	private CustomErrorProperties customErrorProperties;

	@Bean
	public ErrorAttributes errorAttributes() {
		CustomErrorAttributes customErrorAttributes = new CustomErrorAttributes();
		// The map passed here is the same instance the properties object holds.
		customErrorAttributes.setExceptionError(customErrorProperties.getErrorMap());
		customErrorAttributes.setCustomErrorProperties(customErrorProperties);
		return customErrorAttributes;
	}

}
