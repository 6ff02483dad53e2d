/*
 * Registers the beans that let incoming requests be identified by a JWT, but only when the
 * property infras.security.jwt.enabled is "true". A JWTValidateUtil bean is shared with the
 * JWTAuthenticationTokenFilter, which also takes the application's UserDetailsService, so a
 * UserDetailsService bean must exist or context startup fails. The filter and the
 * JWTApiWebSecurityConfigurer back off when the application declares its own bean of the same
 * type, which lets either be replaced. The JWTApiUserController and validator beans are always
 * added under the property.
 */
package com.mirario.infras.security.configure.jwt.api;

import com.mirario.infras.security.configure.jwt.JWTApiUserController;
import com.mirario.infras.security.configure.jwt.JWTApiWebSecurityConfigurer;
import com.mirario.infras.security.configure.jwt.JWTAuthenticationTokenFilter;
import com.mirario.infras.security.utils.JWTValidateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * The JWTApiResourceConfiguration will create Beans for
 * 
 * <pre>
 * Creating jwtValidateUtil bean.
 * Creating jwtAuthenticationTokenFilter bean.
 * Creating jwtApiWebSecurityConfigurer bean.
 * </pre>
 * 
 * <p>
 * So that JWT token can be used for identification.
 */
@Configuration
@ConditionalOnProperty(name = "infras.security.jwt.enabled", havingValue = "true")
public class JWTApiResourceConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(JWTApiResourceConfiguration.class);

	@Bean
	public JWTValidateUtil jwtValidateUtil() {
		return new JWTValidateUtil();
	}

	/**
	 * Spring resolves both parameters from the context; the jwtValidateUtil parameter receives the
	 * bean declared just above.
	 */
	@ConditionalOnMissingBean(JWTAuthenticationTokenFilter.class)
	@Bean
	public JWTAuthenticationTokenFilter jwtAuthenticationTokenFilter(UserDetailsService userDetailsService,
			JWTValidateUtil jwtValidateUtil) {
		return new JWTAuthenticationTokenFilter(userDetailsService, jwtValidateUtil);
	}

	@ConditionalOnMissingBean(JWTApiWebSecurityConfigurer.class)
	@Bean
	public JWTApiWebSecurityConfigurer jwtApiWebSecurityConfigurer() {
		return new JWTApiWebSecurityConfigurer();
	}

	@Bean
	public JWTApiUserController jwtApiUserController() {
		return new JWTApiUserController();
	}
}
