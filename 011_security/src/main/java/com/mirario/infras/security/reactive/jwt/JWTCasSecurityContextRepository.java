/*
 * Implements Spring Security's reactive ServerSecurityContextRepository contract, in which save
 * stores a SecurityContext for an exchange and load returns the stored context for a later
 * request.
 */
package com.mirario.infras.security.reactive.jwt;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class JWTCasSecurityContextRepository implements ServerSecurityContextRepository {

    @Override
    public Mono<Void> save(ServerWebExchange exchange, SecurityContext context) {
        return null;
    }

    @Override
    public Mono<SecurityContext> load(ServerWebExchange exchange) {
        return null;
    }

}
