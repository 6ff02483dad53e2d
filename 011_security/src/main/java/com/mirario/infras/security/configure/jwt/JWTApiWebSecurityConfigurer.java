package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

public class JWTApiWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {

    @Override
    public int getOrder() {
        return 300;
    }

    private static final Logger logger = LoggerFactory.getLogger(JWTApiWebSecurityConfigurer.class);

    @Autowired
    private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

    @Autowired
    private JWTAuthenticationTokenFilter jwtAuthenticationTokenFilter;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        logger.debug("JWTApiWebSecurityConfigurerAdapter.configure(HttpSecurity)");
        // Rules are checked top to bottom and the first match wins; "v*" matches one segment, so
        // /api/v1/public/x and /api/v2/orders/open/y are both permitted, while
        // /api/orders/public/x falls through to authenticated().
        http.antMatcher("/api/**")

                .authorizeRequests().antMatchers(HttpMethod.OPTIONS, "/**").permitAll()
                .antMatchers("/api/public/**", "/api/open/**").permitAll()
                .antMatchers("/api/v*/public/**", "/api/v*/open/**").permitAll()
                .antMatchers("/api/v*/*/public/**", "/api/v*/*/open/**").permitAll().anyRequest().authenticated();


        http.cors();
        http.csrf().disable();
        // No HTTP session is created or read, so each request has to authenticate itself again
        // through the token filter.
        http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
        // 无有效 token 时回答 401
        http.exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED));
                
        // 添加jwtAuthenticationTokenFilter
        http.addFilterBefore(jwtAuthenticationTokenFilter, UsernamePasswordAuthenticationFilter.class);
        
        // 仅在infrasFilterSecurityInterceptor可用时添加
        if(infrasFilterSecurityInterceptor != null) {
          // Placed before FilterSecurityInterceptor, so its access decision runs ahead of the
          // standard one in the same chain.
          http.addFilterBefore(infrasFilterSecurityInterceptor, FilterSecurityInterceptor.class);
        }
    }

}
