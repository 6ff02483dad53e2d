/*
 * Provides the beans the infras security modes look up: an SM3 password encoder and two fixed
 * users built by users(). A servlet application also gets a UserDetailsService, a DAO-backed
 * AuthenticationManager and an InfrasFilterSecurityInterceptor with one URL rule. A reactive
 * application gets the same users wrapped as a ReactiveUserDetailsService. The web application
 * type decides which of the two nested classes loads.
 */
package com.mirario.infras.example;

import com.mirario.infras.crypto.sm.password.SM3PasswordEncoder;
import com.mirario.infras.security.core.userdetails.InfrasUser;
import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.intercept.DefaultFilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

import reactor.core.publisher.Mono;

/**
 * What the security modes ask of an application: the password encoder, the users, and for the
 * servlet modes an AuthenticationManager and the InfrasFilterSecurityInterceptor with the
 * application's rules.
 */
@Configuration
public class SecurityConfiguration {

    /** alice is a user, admin a user and an administrator; each one's password is its name. */
    static final Map<String, String> ROLES = Map.of("alice", "ROLE_USER", "admin", "ROLE_USER,ROLE_ADMIN");

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new SM3PasswordEncoder();
    }

    /**
     * Each name is encoded once, when the service is built; the lambda only reads the map
     * afterwards.
     */
    static UserDetailsService users(PasswordEncoder passwordEncoder) {
        Map<String, String> passwords = new HashMap<>();
        ROLES.keySet().forEach(name -> passwords.put(name, passwordEncoder.encode(name)));
        // a new user each time: Spring Security erases the credentials of the one it authenticated
        return username -> {
            // DaoAuthenticationProvider reports this exception as bad credentials during login.
            if (!passwords.containsKey(username)) {
                throw new UsernameNotFoundException(username);
            }
            // The admin entry of ROLES splits at the comma into two authorities; the attribute map
            // starts empty and can be changed.
            return new InfrasUser(username, passwords.get(username),
                    AuthorityUtils.commaSeparatedStringToAuthorityList(ROLES.get(username)), new HashMap<>());
        };
    }

    @Configuration
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    static class Servlet {

        @Bean
        public UserDetailsService userDetailsService(PasswordEncoder passwordEncoder) {
            return users(passwordEncoder);
        }

        @Bean
        public AuthenticationManager authenticationManager(UserDetailsService userDetailsService, PasswordEncoder passwordEncoder) {
            // The provider loads the user and checks the raw password against the stored hash with
            // the same SM3 encoder that made it; ProviderManager holds just this one provider.
            DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
            provider.setUserDetailsService(userDetailsService);
            provider.setPasswordEncoder(passwordEncoder);
            return new ProviderManager(provider);
        }

        /** The application's own rule: /api/admin/** needs ROLE_ADMIN. */
        @Bean
        public InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor(AuthenticationManager authenticationManager) {
            // A LinkedHashMap keeps insertion order, and
            // DefaultFilterInvocationSecurityMetadataSource returns the attributes of the first
            // matching entry, so more specific patterns must go first.
            LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>> rules = new LinkedHashMap<>();
            rules.put(new AntPathRequestMatcher("/api/admin/**"), Collections.singletonList(new SecurityConfig("ROLE_ADMIN")));
            InfrasFilterSecurityInterceptor interceptor = new InfrasFilterSecurityInterceptor();
            interceptor.setSecurityMetadataSource(new DefaultFilterInvocationSecurityMetadataSource(rules));
            // AffirmativeBased grants access when any voter grants it. RoleVoter grants ROLE_ADMIN
            // to admin and denies alice, while AuthenticatedVoter abstains on role attributes.
            interceptor.setAccessDecisionManager(new AffirmativeBased(Arrays.asList(new RoleVoter(), new AuthenticatedVoter())));
            // All three parts are set before the method returns, so the interceptor's startup
            // check finds them.
            interceptor.setAuthenticationManager(authenticationManager);
            return interceptor;
        }

        /** The interceptor runs inside the security chains only, not as a filter of its own. */
        @Bean
        public FilterRegistrationBean<InfrasFilterSecurityInterceptor> infrasFilterSecurityInterceptorRegistration(
                InfrasFilterSecurityInterceptor interceptor) {
            FilterRegistrationBean<InfrasFilterSecurityInterceptor> registration = new FilterRegistrationBean<>(interceptor);
            // Spring Boot registers every Filter bean with the servlet container unless its
            // registration is disabled like this.
            registration.setEnabled(false);
            return registration;
        }
    }

    @Configuration
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
    static class Reactive {

        @Bean
        public ReactiveUserDetailsService reactiveUserDetailsService(PasswordEncoder passwordEncoder) {
            UserDetailsService users = users(passwordEncoder);
            // fromCallable defers the blocking lookup until subscription. An unknown user becomes
            // an empty Mono, while any other error still propagates.
            return username -> Mono.fromCallable(() -> users.loadUserByUsername(username))
                    .onErrorResume(UsernameNotFoundException.class, e -> Mono.empty());
        }
    }
}
