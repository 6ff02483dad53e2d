package com.mirario.infras.security.configure.basic;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

public class BasicApiWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {

	private static final Logger logger = LoggerFactory.getLogger(BasicApiWebSecurityConfigurer.class); 
	 
	private PasswordEncoder passwordEncoder;
	
	private UserDetailsService userDetailsService;

	private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

	public BasicApiWebSecurityConfigurer() {
		super();
	}

	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	public void setUserDetailsService(UserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}
	
	public void setInfrasFilterSecurityInterceptor(InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor) {
		this.infrasFilterSecurityInterceptor = infrasFilterSecurityInterceptor;
	}
	
	@Override
	public int getOrder() {
		// Lower values come first in Spring's ordering, so this chain is consulted after the CAS
		// chain at 5 when both are registered.
		return 500;
	}
	
	@Override
	protected void configure(HttpSecurity http) throws Exception {

		logger.debug("ApiWebSecurityConfigurationAdapter.configure(HttpSecurity)");
		
		// Matchers are checked top to bottom and the first hit decides: /api/v2/orders/public/list
		// matches the fourth line and is permitted, while /api/v2/orders/list falls through to
		// authenticated().
		http.antMatcher("/api/**").authorizeRequests()
			.antMatchers(HttpMethod.OPTIONS,"/**").permitAll()
			.antMatchers("/api/public/**", "/api/open/**").permitAll()
			.antMatchers("/api/v*/public/**", "/api/v*/open/**").permitAll()
			.antMatchers("/api/v*/*/public/**", "/api/v*/*/open/**").permitAll()
			.anyRequest().authenticated();
		
		http.httpBasic();
		
		http.cors();

		http.csrf().disable();
		
		// No HttpSession is created or used for security, so each request must carry its own Basic
		// header.
		http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
		
		// The interceptor is added only when it was injected, and it runs just ahead of the
		// standard authorization filter.
		if (infrasFilterSecurityInterceptor != null) {
			http.addFilterBefore(infrasFilterSecurityInterceptor, FilterSecurityInterceptor.class);
		}

	}
	
	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		
		logger.debug("userDetailsService is {}", userDetailsService);
		logger.debug("passwordEncoder is {}", passwordEncoder);
		
		auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder);
	}

}
