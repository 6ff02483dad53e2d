package com.mirario.infras.security.configure.web;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

public class FormLoginWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {
    private static final Logger logger = LoggerFactory.getLogger(FormLoginWebSecurityConfigurer.class);

    private UserDetailsService userDetailsService;
    private PasswordEncoder passwordEncoder;
    private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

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
        // Fixed order value 10; under Spring's Ordered contract lower values sort first, so where
        // this adapter lands depends on the values of the other configurers.
        return 10;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void configure(HttpSecurity http) throws Exception {
        logger.debug("FormLoginWebSecurityConfigurer.configure(http)");

        http
                .antMatcher("/web/**")
                .authorizeRequests()
                .antMatchers("/web/index").permitAll()
                .antMatchers("/web/**").authenticated()
                .anyRequest().authenticated()
                .and()
                // form login
                .formLogin().loginPage("/web/login").permitAll()
                .and()
                // logout
                .logout().logoutUrl("/web/logout").permitAll();

        // This only obtains the CSRF configurer. CSRF protection stays on, so posted login and
        // logout forms must carry the token.
        http.csrf();

        // The custom interceptor is optional. When set, it runs just before Spring's
        // FilterSecurityInterceptor, which is after the authentication filters but before the
        // standard access decision.
        if (infrasFilterSecurityInterceptor != null) {
            http.addFilterBefore(infrasFilterSecurityInterceptor, FilterSecurityInterceptor.class);
        }
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        logger.debug("FormLoginWebSecurityConfigurer.configure(auth)");

        logger.debug("userDetailsService is {}", this.userDetailsService);
        logger.debug("passwordEncoder is {}", this.passwordEncoder);

        // Both values come straight from the setters and are handed to the builder unchanged,
        // including if either was never set.
        auth.userDetailsService(this.userDetailsService).passwordEncoder(this.passwordEncoder);
    }

}
