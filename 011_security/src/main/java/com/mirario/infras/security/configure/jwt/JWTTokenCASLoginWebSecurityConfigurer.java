package com.mirario.infras.security.configure.jwt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.authentication.logout.LogoutFilter;

public class JWTTokenCASLoginWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {

	@Override
	public int getOrder() {
		return 29;
	}

	private static final Logger logger = LoggerFactory.getLogger(JWTTokenCASLoginWebSecurityConfigurer.class);

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private UserDetailsService userDetailsService;

	/**
	 * 建立AuthenticationEntryPoint
	 */
	public JWTCasAuthenticationEntryPoint jwtCasAuthenticationEntryPoint() {
		// This is not a @Bean, so each call creates a new entry point.
		return new JWTCasAuthenticationEntryPoint();
	}

	/**
	 * 处理/jwt/cas/logout的登出过滤器，登出后转向/cas/logout
	 */
	public JWTCasLogoutFilter jwtCaslogoutFilter() {
		JWTCasLogoutFilter jwtCaslogoutFilter = new JWTCasLogoutFilter("/cas/logout");
		// The constructor argument is the post-logout target and the setter is the trigger path,
		// per the method's own doc comment.
		jwtCaslogoutFilter.setFilterProcessesUrl("/jwt/cas/logout");
		return jwtCaslogoutFilter;
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		logger.debug("JWTTokenCASLoginWebSecurityConfigurer.configure(http)");
		// The public key and CAS logout paths must stay permitted; otherwise, calling them without
		// a login would start the SSO redirect.
		http.antMatcher("/jwt/**")
				.authorizeRequests()
				.antMatchers(HttpMethod.OPTIONS, "/**").permitAll()
				.antMatchers("/jwt/publicKey").permitAll()
				.antMatchers("/jwt/cas/logout").permitAll()
				.anyRequest().authenticated();

		http.cors();
		
		http.csrf().disable();

		http.exceptionHandling().authenticationEntryPoint(jwtCasAuthenticationEntryPoint());
		// addFilterAt puts the CAS logout filter at the LogoutFilter position, so it runs early in
		// the chain, before authorization.
		http.addFilterAt(jwtCaslogoutFilter(), LogoutFilter.class);

	}
	
	@Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
	    // Only logs and registers nothing on the builder; the injected encoder and user details
	    // service are not passed to it here.
	    logger.debug("JWTTokenCASLoginWebSecurityConfigurer.configure(auth)");
	}
	
}
