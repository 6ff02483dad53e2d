/*
 * Registers the ID-token beans only when infras.security.idtoken.enabled is true; if it is missing
 * or has any other value, none are created. The filter receives the application's
 * UserDetailsService and this JWTValidateUtil bean. The filter and the security configurer each
 * back off when the application already defines a bean of that type.
 */
package com.mirario.infras.security.configure.idtoken.api;

import com.mirario.infras.security.configure.idtoken.IdTokenApiWebSecurityConfigurer;
import com.mirario.infras.security.configure.idtoken.IdTokenAuthenticationFilter;
import com.mirario.infras.security.utils.JWTValidateUtil;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.UserDetailsService;

@Configuration("idTokenApiResourceConfiguration")
@ConditionalOnProperty(name = "infras.security.idtoken.enabled", havingValue = "true", matchIfMissing = false)
public class IdTokenApiResourceConfiguration {

    @Bean
    public JWTValidateUtil jwtValidateUtil() {
        return new JWTValidateUtil();
    }

    @ConditionalOnMissingBean(IdTokenAuthenticationFilter.class)
    @Bean
    public IdTokenAuthenticationFilter idTokenAuthenticationFilter(final UserDetailsService userDetailsService, final JWTValidateUtil jwtValidateUtil) {
        return new IdTokenAuthenticationFilter(userDetailsService, jwtValidateUtil);
    }

    @ConditionalOnMissingBean(IdTokenApiWebSecurityConfigurer.class)
    @Bean
    public IdTokenApiWebSecurityConfigurer idTokenApiWebSecurityConfigurer() {
        // The new instance gets the filter and interceptor through field injection after it is
        // created, so it relies on the filter bean defined above.
        return new IdTokenApiWebSecurityConfigurer();
    }

}
