package com.mirario.infras.security.configure.jwt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

public class JWTTokenWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {

	@Override
	public int getOrder() {
		return 30;
	}

	private static final Logger logger = LoggerFactory.getLogger(JWTTokenWebSecurityConfigurer.class);

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private UserDetailsService userDetailsService;

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		logger.debug("JWTTokenWebSecurityConfigurerAdapter.configure(HttpSecurity)");
		http.antMatcher("/jwt/**")

				.authorizeRequests().antMatchers(HttpMethod.OPTIONS, "/**").permitAll().antMatchers("/jwt/publicKey")
				.permitAll().antMatchers("/jwt/**").permitAll().anyRequest().authenticated();

		http.cors();

		http.csrf().disable();
		http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);

	}

	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		logger.debug("userDetailsService is {}", userDetailsService);
		logger.debug("passwordEncoder is {}", passwordEncoder);
		// Passwords presented to this chain's authentication manager are loaded through
		// userDetailsService and compared using passwordEncoder.
		auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder);
	}

}
