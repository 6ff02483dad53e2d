package com.mirario.infras.security.reactive.basic;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.util.matcher.ServerWebExchangeMatchers;

@Configuration
@ConditionalOnProperty(name = "infras.security.basic.reactive.enabled", havingValue = "true")
public class BasicWebFluxSecurityConfiguration {

    /**
     * Rules are checked in order. A single * matches one path segment: /api/v1/public/x matches
     * the second rule, /api/v1/a/public/x matches the third, and /api/a/v1/open/x matches the
     * fourth.
     */
    @Bean
    public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
        //@formatter:off
        http.securityMatcher(
                ServerWebExchangeMatchers.pathMatchers(
                        "/api/**"
                )
        )
                .authorizeExchange()
                    .pathMatchers(HttpMethod.OPTIONS)
                        .permitAll()
                    .pathMatchers("/api/public/**","/api/open/**")
                        .permitAll()
                    .pathMatchers("/api/v*/public/**","/api/v*/open/**")
                        .permitAll()
                    .pathMatchers("/api/v*/*/public/**","/api/v*/*/open/**")
                        .permitAll()
                    .pathMatchers("/api/*/v*/public/**","/api/*/v*/open/**")
                        .permitAll()
                    .pathMatchers("/api/**")
                        .authenticated()
                    .anyExchange()
                        .authenticated();

        // HTTP Basic is the only credential mechanism this chain leaves on.
        http.httpBasic();

        // With form login off, unauthenticated API calls get a Basic challenge instead of a login
        // page.
        http.formLogin().disable();

        // CSRF is off, so API clients can send state-changing requests without a token.
        http.csrf().disable();

        return http.build();
        //@formatter:on
    }
}
