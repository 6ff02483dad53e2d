/*
 * A reactive WebFilter that looks up the first value of the ticket query parameter on each
 * exchange's request.
 */
package com.mirario.infras.security.reactive.cas;

import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

public class CasAuthenticationWebFilter implements WebFilter {

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        ServerHttpRequest request = exchange.getRequest();
        // getFirst returns null when the request has no ticket parameter.
        String ticket = request.getQueryParams().getFirst("ticket");
        return null;
    }

}
