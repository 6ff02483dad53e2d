/*
 * REST endpoints: a JSON username/password login that returns a JWT, and refresh and logout
 * endpoints that read the token from the Authorization header. Login sends the credentials through
 * the optional ReactiveAuthenticationManager and publishes a success or failure event for each
 * attempt. It then turns an authenticated InfrasUser principal into claims for JWTTokenUtil.
 * Refresh and logout strip the configured prefix and pass the rest to JWTTokenUtil.
 */
package com.mirario.infras.security.reactive.jwt;

import com.mirario.infras.security.core.userdetails.InfrasUser;
import com.mirario.infras.security.utils.JWTTokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
public class JWTTokenController {

    private final static Logger logger = LoggerFactory.getLogger(JWTTokenController.class);

    @Value("${infras.security.jwt.token.sign.enabled:false}")
    private boolean signEnabled;

    @Value("${infras.security.jwt.token.sign.key:}")
    private String signKey;

    /**
     * The prefix is compared case-insensitively. The token is taken to start one character after
     * it, so exactly one separator character is expected.
     */
    @Value("${infras.security.jwt.token.authorization.prefix:Bearer}")
    private String authorizationPrefix;

    // 没有 ReactiveUserDetailsService 时 JWTWebFluxConfiguration 不提供认证管理器，登录失败
    @Autowired(required = false)
    private ReactiveAuthenticationManager reactiveAuthenticationManager;

    @Autowired(required = false)
    private ReactiveUserDetailsService reactiveUserDetailsService;

    @Autowired
    private AuthenticationEventPublisher eventPublisher;

    @Autowired
    private JWTTokenUtil jwtTokenUtil;

    @PostMapping(path = "/jwt/token/login", consumes = MediaType.APPLICATION_JSON_VALUE)
    public Mono<String> login(@RequestBody LoginRequest loginRequest) throws AuthenticationException {
        //@formatter:off
        String username = loginRequest.getUsername();
        String password = loginRequest.getPassword();

        UsernamePasswordAuthenticationToken upToken = new UsernamePasswordAuthenticationToken(username, password);
        // Errors thrown by the manager, including one raised inside the flatMap lambda, reach
        // onErrorResume as error signals.
        return Mono
                .just(upToken)
                .flatMap(up -> reactiveAuthenticationManager.authenticate(up))
                .onErrorResume(e -> {
                    // An error that is not an AuthenticationException is wrapped in a
                    // BadCredentialsException for the event only; the original error is what
                    // propagates.
                    if (e instanceof AuthenticationException) {
                        // publishAuthenticationFailure
                        eventPublisher.publishAuthenticationFailure((AuthenticationException) e, upToken);
                    }
                    else {
                        // publishAuthenticationFailure
                        eventPublisher.publishAuthenticationFailure(new BadCredentialsException(e.getMessage()), upToken);
                    }
                    // Re-emitting the original error keeps the failure visible to the caller after
                    // the event is published.
                    return Mono.error(e);
                })
                .map(
                        authResult -> {
                            // The same test is repeated by the filter below. A result that fails
                            // it gets a failure event here and is then dropped, and switchIfEmpty
                            // turns the empty Mono into BadCredentialsException.
                            if (authResult.isAuthenticated() && authResult.getPrincipal() instanceof InfrasUser) {
                                // publishAuthenticationSuccess
                                eventPublisher.publishAuthenticationSuccess(authResult);
                            } else {
                                // publishAuthenticationFailure
                                AuthenticationException e = new BadCredentialsException("Invalid Credentials");
                                eventPublisher.publishAuthenticationFailure(e, authResult);
                            }
                            return authResult;
                        }
                )
                .filter(a ->
                    a.isAuthenticated() && a.getPrincipal() instanceof InfrasUser
                )
                .switchIfEmpty(Mono.defer(() -> Mono.error(new BadCredentialsException("Invalid Credentials"))))
                .map(Authentication::getPrincipal)
                .cast(InfrasUser.class)
                .map(this::generateToken);
        //@formatter:on
    }

    /**
     * Builds claims with sub set to the username, ROLES holding the authorities joined by commas
     * (ROLE_A and ROLE_B give "ROLE_A,ROLE_B"), and one ATTR_-prefixed entry per user attribute.
     */
    private String generateToken(InfrasUser userDetails) {
        //@formatter:off
        Map<String, Object> claims = new HashMap<String, Object>();
        claims.put("sub", userDetails.getUsername());
        // A user with no authorities gets an empty ROLES string.
        String roles = "";
        for (GrantedAuthority ga : userDetails.getAuthorities()) {
            String role = ga.getAuthority();
            roles = roles + (roles.length() > 0 ? "," : "") + role;
        }
        claims.put("ROLES", roles);
        // The ATTR_ prefix keeps attribute keys from overwriting sub or ROLES; an attribute dept
        // becomes the claim ATTR_dept.
        for (String key : userDetails.getAttributes().keySet()) {
            claims.put("ATTR_" + key, userDetails.getAttributes().get(key));
        }
        return jwtTokenUtil.generateToken(claims);
        //@formatter:on
    }

    @GetMapping(path = "/jwt/token/refreshToken")
    public String refreshToken(@RequestHeader("Authorization") String authorization) throws AuthenticationException {
        //@formatter:off
        if (authorization != null && 
                authorization.toLowerCase().startsWith(this.authorizationPrefix.toLowerCase()) &&
                authorization.length() > this.authorizationPrefix.length()) {
            // With the prefix Bearer (6 characters), "Bearer abc" gives substring(7) = "abc". The
            // length check only ensures one character follows the prefix, so "Bearer " yields an
            // empty token.
            String token = authorization.substring(this.authorizationPrefix.length() + 1); // like token(JWT)
            return jwtTokenUtil.refreshToken(token);
        }
        // A header without the prefix gets this plain string as the response body, not an error
        // status.
        return "authorization error";
        //@formatter:on
    }

    @GetMapping(path = "/jwt/token/logout")
    public String expireToken(@RequestHeader("Authorization") String authorization) throws AuthenticationException {
        //@formatter:off
        if (authorization != null && 
                authorization.toLowerCase().startsWith(this.authorizationPrefix.toLowerCase()) &&
                authorization.length() > this.authorizationPrefix.length()) {
            String token = authorization.substring(this.authorizationPrefix.length() + 1); // like token(JWT)
            jwtTokenUtil.expireToken(token);
            // Reported once expireToken returns without throwing.
            return "success";
        }
        return "authorization error";
        //@formatter:on
    }

}
