package com.mirario.infras.security.configure.idtoken;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * IdTokenApiWebSecurityConfigurer
 *
 * @see org.springframework.security.config.annotation.web.builders.HttpSecurity
 * @see org.springframework.security.config.annotation.web.configurers.SessionManagementConfigurer
 * @see org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer
 */

public class IdTokenApiWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {

    /**
     * Order 400 sets where this chain sits among the adapters, and lower values are consulted
     * first. A lower-ordered chain with a broader matcher would therefore take /api requests
     * before this one.
     */
    public int getOrder() {
        return 400;
    }

    private static final Logger logger = LoggerFactory.getLogger(IdTokenApiWebSecurityConfigurer.class);

    @Autowired
    private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

    /**
     * This must be the same filter bean the configuration creates, because it is what fills the
     * security context for the authenticated() rule below.
     */
    @Autowired
    private IdTokenAuthenticationFilter idTokenAuthenticationFilter;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        logger.debug("IdTokenApiWebSecurityConfigurer.configure(HttpSecurity)");

        http.antMatcher("/api/**").authorizeRequests()
                .antMatchers(HttpMethod.OPTIONS, "/**").permitAll()
                .antMatchers("/api/public/**", "/api/open/**").permitAll()
                .antMatchers("/api/v*/public/**", "/api/v*/open/**").permitAll()
                .antMatchers("/api/v*/*/public/**", "/api/v*/*/open/**").permitAll()
                .anyRequest().authenticated();

        http.cors();

        // Without a session, identity comes from the token sent on each request rather than from a
        // cookie.
        http.csrf().disable();

        // session
        http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
        // 无有效 token 时回答 401
        http.exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED));

        // The token filter has to run before authorization so the context is already populated;
        // without it every protected path would end in 401.
        http.addFilterBefore(idTokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);

        // Custom security intercept filter
        if (infrasFilterSecurityInterceptor != null) {
            // When an interceptor was injected, it is placed ahead of the standard
            // FilterSecurityInterceptor.
            http.addFilterBefore(infrasFilterSecurityInterceptor, FilterSecurityInterceptor.class);
        }
    }

}
