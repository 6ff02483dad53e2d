/*
 * Drives JWTAuthenticationTokenFilter and IdTokenAuthenticationFilter directly against a context
 * with the RSA test keys, both JWT utils and a fixed user service. A token that verifies becomes
 * an authenticated JwtAuthenticationToken. Its InfrasUser principal takes its authorities from the
 * user service and its attributes from the token or the loaded user. A tampered token, a missing
 * token or a subject the user service rejects leaves the security context empty.
 */
package com.mirario.infras.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.security.authentication.JwtAuthenticationToken;
import com.mirario.infras.security.configure.idtoken.IdTokenAuthenticationFilter;
import com.mirario.infras.security.configure.jwt.JWTAuthenticationTokenFilter;
import com.mirario.infras.security.core.userdetails.InfrasUser;
import com.mirario.infras.security.utils.JWTTokenUtil;
import com.mirario.infras.security.utils.JWTValidateUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

class TokenFilterTest {

    /** alice is an InfrasUser of the user service; ghost is no user; bob and the others plain Users. */
    private static final UserDetailsService USERS = username -> {
        if ("ghost".equals(username)) {
            throw new UsernameNotFoundException(username);
        }
        // The two branches give different authorities so the test can tell where they came from:
        // bob's token has no ROLES claim, yet he ends up with both roles of the plain User branch.
        return "alice".equals(username)
                ? new InfrasUser("alice", "pw", AuthorityUtils.createAuthorityList("ROLE_USER"), Collections.singletonMap("team", "a"))
                : new User(username, "pw", AuthorityUtils.createAuthorityList("ROLE_USER", "ROLE_ADMIN"));
    };

    /**
     * The filters are plain beans here, not part of a security chain, so each test calls them
     * itself.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withPropertyValues(Keys.jwtProperties("RSA"))
            .withBean(UserDetailsService.class, () -> USERS)
            .withBean(JWTTokenUtil.class)
            .withBean(JWTValidateUtil.class)
            .withBean(JWTAuthenticationTokenFilter.class)
            .withBean(IdTokenAuthenticationFilter.class);

    @AfterEach
    void clear() {
        // SecurityContextHolder keeps its context per thread by default, so clearing it stops an
        // authentication leaking into the next test on this thread.
        SecurityContextHolder.clearContext();
    }

    private static Authentication filter(Filter filter, MockHttpServletRequest request) throws Exception {
        // Cleared first so that the returned value is what this one call set, not an earlier
        // result.
        SecurityContextHolder.clearContext();
        filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
        return SecurityContextHolder.getContext().getAuthentication();
    }

    private static MockHttpServletRequest request(String header, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(header, value);
        return request;
    }

    @Test
    void validTokensBecomeAuthenticatedInfrasUsers() {
        runner.run(context -> {
            JWTTokenUtil util = context.getBean(JWTTokenUtil.class);
            Map<String, Object> claims = new HashMap<>();
            claims.put("sub", "bob");
            claims.put("ATTR_email", "bob@example.com");
            String bobToken = util.generateToken(claims);
            String aliceToken = util.generateToken(USERS.loadUserByUsername("alice"));

            for (Filter filter : new Filter[] { context.getBean(JWTAuthenticationTokenFilter.class),
                    context.getBean(IdTokenAuthenticationFilter.class) }) {
                // The JWT filter reads a Bearer token from Authorization; the id-token filter
                // reads the bare token from X-Id-Token.
                String header = filter instanceof JWTAuthenticationTokenFilter ? "Authorization" : "X-Id-Token";
                String prefix = filter instanceof JWTAuthenticationTokenFilter ? "Bearer " : "";

                Authentication bob = filter(filter, request(header, prefix + bobToken));
                assertThat(bob).isInstanceOf(JwtAuthenticationToken.class);
                assertThat(bob.isAuthenticated()).isTrue();
                InfrasUser bobUser = (InfrasUser) bob.getPrincipal();
                assertThat(bobUser.getUsername()).isEqualTo("bob");
                assertThat(AuthorityUtils.authorityListToSet(bobUser.getAuthorities())).containsExactlyInAnyOrder("ROLE_USER", "ROLE_ADMIN");
                // containsExactly shows that the ATTR_ prefix is dropped and that no other claim,
                // sub included, becomes an attribute.
                assertThat(bobUser.getAttributes()).containsExactly(Map.entry("email", "bob@example.com"));
                // The principal carries no password.
                assertThat(bobUser.getPassword()).isNull();

                Authentication alice = filter(filter, request(header, prefix + aliceToken));
                // The principal keeps the team attribute of the InfrasUser that the user service
                // returns.
                assertThat(((InfrasUser) alice.getPrincipal()).getAttributes()).containsEntry("team", "a");

                assertThat(filter(filter, request(header, prefix + JWTTokenUtilTest.tamper(bobToken, 1)))).isNull();
                // A request with no token passes through without authenticating anyone.
                assertThat(filter(filter, new MockHttpServletRequest())).isNull();
            }

            // Each filter also accepts the token as a request parameter: token for the JWT filter,
            // idToken for the id-token filter.
            MockHttpServletRequest byParameter = new MockHttpServletRequest();
            byParameter.setParameter("token", bobToken);
            assertThat(filter(context.getBean(JWTAuthenticationTokenFilter.class), byParameter).getName()).isEqualTo("bob");
            MockHttpServletRequest byIdToken = new MockHttpServletRequest();
            byIdToken.setParameter("idToken", bobToken);
            assertThat(filter(context.getBean(IdTokenAuthenticationFilter.class), byIdToken).getName()).isEqualTo("bob");

            // a signed token of a user that the user service no longer has authenticates no one
            claims.put("sub", "ghost");
            // The claims map is reused with only sub changed, so this token differs from bob's in
            // its subject alone.
            assertThat(filter(context.getBean(IdTokenAuthenticationFilter.class),
                    request("X-Id-Token", util.generateToken(claims)))).isNull();
        });
    }
}
