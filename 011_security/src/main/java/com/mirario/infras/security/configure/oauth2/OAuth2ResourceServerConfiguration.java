package com.mirario.infras.security.configure.oauth2;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

@Configuration
@Order(200)
@EnableResourceServer
public class OAuth2ResourceServerConfiguration extends ResourceServerConfigurerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(OAuth2ResourceServerConfiguration.class);

    @Autowired
    private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

    public OAuth2ResourceServerConfiguration() {
        super();
    }

    /**
     * Left empty, so the library's default resource settings apply.
     */
    @Override
    public void configure(ResourceServerSecurityConfigurer resources) throws Exception {
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        logger.debug("ResourceServerConfiguration.configure(HttpSecurity)");
        http.antMatcher("/api/**")
                .authorizeRequests()
                .antMatchers(HttpMethod.OPTIONS, "/**").permitAll()
                .anyRequest()
                .authenticated();

        // The custom interceptor runs before Spring's FilterSecurityInterceptor, so its access
        // checks come first.
        if (infrasFilterSecurityInterceptor != null) {
            http.addFilterBefore(infrasFilterSecurityInterceptor, FilterSecurityInterceptor.class);
        }
    }

}
