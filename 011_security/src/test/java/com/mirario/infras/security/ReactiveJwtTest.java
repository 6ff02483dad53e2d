/*
 * Starts a reactive web context with the RSA test keys, reactive JWT switched on and an
 * AuthenticationEventPublisher bean, but no ReactiveUserDetailsService. It checks that the context
 * starts and holds exactly one JWTTokenController.
 */
package com.mirario.infras.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.security.reactive.jwt.EnableInfrasJWTWebFluxApi;
import com.mirario.infras.security.reactive.jwt.JWTTokenController;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ReactiveWebApplicationContextRunner;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.DefaultAuthenticationEventPublisher;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;

class ReactiveJwtTest {

    /**
     * Security and the JWT WebFlux API are switched on only through these annotations, which the
     * test loads as its user configuration.
     */
    @EnableWebFluxSecurity
    @EnableInfrasJWTWebFluxApi
    static class Api {
    }

    /** The ReactiveUserDetailsService is optional: without it the configuration gives no authentication manager. */
    @Test
    void startsWithoutAReactiveUserService() {
        new ReactiveWebApplicationContextRunner()
                .withPropertyValues(Keys.jwtProperties("RSA"))
                .withPropertyValues("infras.security.jwt.reactive.enabled=true")
                .withBean(AuthenticationEventPublisher.class, DefaultAuthenticationEventPublisher::new)
                .withUserConfiguration(Api.class)
                .run(context -> assertThat(context).hasNotFailed().hasSingleBean(JWTTokenController.class));
    }
}
