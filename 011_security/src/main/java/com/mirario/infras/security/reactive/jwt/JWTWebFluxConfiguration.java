package com.mirario.infras.security.reactive.jwt;

import com.mirario.infras.security.utils.JWTTokenUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UserDetailsRepositoryReactiveAuthenticationManager;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.util.matcher.ServerWebExchangeMatchers;

@Configuration
@ConditionalOnProperty(name = "infras.security.jwt.reactive.enabled", havingValue = "true")
public class JWTWebFluxConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(JWTWebFluxConfiguration.class);

	/**
	 * Both dependencies are optional and stay null when the context has no such bean.
	 */
	@Autowired(required = false)
	private ReactiveUserDetailsService reactiveUserDetailsService;

	@Autowired(required = false)
	private PasswordEncoder passwordEncoder;

	/**
	 * This returns null when there is no ReactiveUserDetailsService, so no usable manager is
	 * provided. Without a PasswordEncoder bean, the manager keeps its own default encoder.
	 */
	@Bean
	public ReactiveAuthenticationManager reactiveAuthenticationManager() {
		if (null != reactiveUserDetailsService) {			
			UserDetailsRepositoryReactiveAuthenticationManager manager = new UserDetailsRepositoryReactiveAuthenticationManager(
					reactiveUserDetailsService);
			if (null != passwordEncoder) {				
				manager.setPasswordEncoder(passwordEncoder);
			}
			return manager;
		}
		return null;
	}

	@Bean
	public JWTTokenUtil jwtTokenUtil() {
		return new JWTTokenUtil();
	}

	@Bean
	JWTKeyController jwtKeyController() {
		JWTKeyController jwtKeyController = new JWTKeyController();

		logger.debug("JWTWebFluxConfiguration jwtKeyController is {}", jwtKeyController);

		return jwtKeyController;
	}

	@Bean
	public JWTTokenController jwtTokenController() {
		JWTTokenController jwtTokenController = new JWTTokenController();
		logger.debug("JWTWebFluxConfiguration jwtTokenController is {}", jwtTokenController);

		return jwtTokenController;
	}

	@Bean
	public JWTSecurityContextRepository jwtSecurityContextRepository(JWTTokenUtil jwtTokenUtil) {
		return new JWTSecurityContextRepository(jwtTokenUtil);
	}

	@Bean
	public SecurityWebFilterChain jwtTokenSpringSecurityFilterChain(ServerHttpSecurity http) {
		logger.debug("jwtTokenSpringSecurityFilterChain(ServerHttpSecurity)");
		
		http
			.securityMatcher(ServerWebExchangeMatchers.pathMatchers("/jwt/**"))
			.authorizeExchange()
				.pathMatchers(HttpMethod.OPTIONS).permitAll()
				.pathMatchers("/jwt/publicKey").permitAll()
				.pathMatchers("/jwt/**").permitAll()
				.anyExchange().authenticated();
		
		// With HTTP Basic and form login turned off, these endpoints show no login page or Basic
		// challenge, and disabling CSRF lets POST requests through without a CSRF token.
		http.httpBasic().disable();
		http.formLogin().disable();
		
		http.csrf().disable();
		
		return http.build();
	}

	@Bean
	public SecurityWebFilterChain jwtApiSpringSecurityFilterChain(ServerHttpSecurity http) {
		logger.debug("jwtApiSpringSecurityFilterChain(ServerHttpSecurity)");
		
		http
			.securityMatcher(ServerWebExchangeMatchers.pathMatchers("/api/**"))
			.authorizeExchange()
				.pathMatchers(HttpMethod.OPTIONS).permitAll()
				.pathMatchers("/api/public/**", "/api/open/**").permitAll()
				.pathMatchers("/api/v*/public/**", "/api/v*/open/**").permitAll()
				.pathMatchers("/api/v*/*/public/**", "/api/v*/*/open/**").permitAll()
				.pathMatchers("/api/*/v*/public/**", "/api/*/v*/open/**").permitAll()
				.pathMatchers("/api/**").authenticated()
				.anyExchange().authenticated();
		
		http.securityContextRepository(jwtSecurityContextRepository(jwtTokenUtil()));

		http.httpBasic().disable();
		http.formLogin().disable();

		http.csrf().disable();

		return http.build();
	}
}
