/*
 * Drives the cas profile's single sign-on from both sides. MockMvc plays the application,
 * CasStandIn plays the CAS server and the browser's visits to it, and a MockHttpSession carries
 * the login from one request to the next. casLogin makes one round trip through the CAS login and
 * back, and jwtCasLogin builds on it to reach a redirect that carries a token; CasTokenModeTest
 * reuses it. The tests check redirect targets, that targets on other hosts are replaced or
 * refused, logout through CAS, and token use on /api.
 */
package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URI;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/** The cas profile against the stand-in CAS server; MockMvc is the application's side. */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("cas")
class CasModeTest {

    /**
     * The CAS properties point at CasStandIn, whose URL is resolved only when a property is first
     * read.
     */
    @DynamicPropertySource
    static void cas(DynamicPropertyRegistry registry) {
        CasStandIn.register(registry);
    }

    @Autowired
    MockMvc mvc;

    /** A location of the application's, taken as it is (MockMvc would encode a String again). */
    static URI local(String location) {
        return URI.create(location.replace("http://localhost", ""));
    }

    /** Follows the application's redirect to the stand-in, logs in there and comes back with the ticket. */
    static String casLogin(MockMvc mvc, MockHttpSession session, String path) throws Exception {
        // The first request, made without a login, is redirected to the CAS login page with the
        // application URL as the service parameter.
        String casLogin = mvc.perform(get(local(path)).session(session)).andReturn().getResponse().getRedirectedUrl();
        assertThat(casLogin).startsWith(CasStandIn.url() + "/login?service=");
        // CasStandIn answers the login with a redirect back to the application that carries a
        // ticket. Replaying that redirect in the same session lets the application validate the
        // ticket and redirect onward, and that onward location is what the caller gets.
        String back = CasStandIn.login(casLogin, "alice");
        return mvc.perform(get(local(back)).session(session))
                .andReturn().getResponse().getRedirectedUrl();
    }

    @Test
    void casSingleSignOnAndLogout() throws Exception {
        // One session carries the login through every request that follows, until the logout
        // below.
        MockHttpSession session = new MockHttpSession();
        String afterLogin = casLogin(mvc, session, "/cas/sso?target_uri=/web/page");
        assertThat(afterLogin).isEqualTo("http://localhost/cas/sso?target_uri=/web/page");
        // Once logged in, /cas/sso sends the browser straight on to a local target.
        mvc.perform(get("/cas/sso?target_uri=/web/page").session(session)).andExpect(redirectedUrl("/web/page"));
        // no other site: back to this application's root
        mvc.perform(get("/cas/sso?target_uri=http://evil.test/x").session(session)).andExpect(redirectedUrl("/"));
        // Without a session and with state=logout, a target on another host also ends at the root.
        mvc.perform(get("/cas/logout?state=logout&target_uri=http://evil.test/x")).andExpect(redirectedUrl("/"));
        // With no target the root is used. It sits inside the service parameter and so is encoded
        // twice: target_uri%3D%252F%26 decodes once to target_uri=%2F&.
        assertThat(mvc.perform(get("/cas/logout")).andReturn().getResponse().getRedirectedUrl())
                .startsWith(CasStandIn.url() + "/logout?service=").contains("target_uri%3D%252F%26");
        // the form login of @EnableInfrasWebSecurity stepped aside: nothing guards /web/**
        mvc.perform(get("/web/page")).andExpect(status().isNotFound());

        // Logging out with the session goes through the CAS logout, and its redirect back returns
        // to the requested target.
        String casLogout = mvc.perform(get("/cas/logout?target_uri=/web/page").session(session))
                .andReturn().getResponse().getRedirectedUrl();
        assertThat(casLogout).startsWith(CasStandIn.url() + "/logout?service=");
        String back = CasStandIn.follow(casLogout);
        mvc.perform(get(local(back)).session(session)).andExpect(redirectedUrl("/web/page"));
        // After the logout the session no longer counts as logged in, so /cas/sso sends it to CAS
        // again.
        assertThat(mvc.perform(get("/cas/sso?target_uri=/web/page").session(session)).andReturn().getResponse()
                .getRedirectedUrl()).startsWith(CasStandIn.url());

        // A fresh session that presents a ticket CAS does not know gets 401 and stays logged out.
        MockHttpSession refused = new MockHttpSession();
        mvc.perform(get("/cas/login?ticket=ST-unknown").session(refused)).andExpect(status().isUnauthorized());
        assertThat(mvc.perform(get("/cas/sso?target_uri=/web/page").session(refused)).andReturn().getResponse()
                .getRedirectedUrl()).startsWith(CasStandIn.url());
    }

    /** /jwt/cas/login without a login: through /cas/sso and the CAS login, back to it, and on to redirect_uri. */
    static String jwtCasLogin(MockMvc mvc, MockHttpSession session, String login) throws Exception {
        // the entry point reads the servlet path, which a server sets and MockMvc leaves empty
        String sso = mvc.perform(get(login).servletPath("/jwt/cas/login").session(session)).andReturn().getResponse().getRedirectedUrl();
        // The entry point sends the whole request, path and query together, URL-encoded as the
        // target of /cas/sso.
        assertThat(sso).isEqualTo("/cas/sso?target_uri=%2Fjwt%2Fcas%2Flogin%3Fredirect_uri%3Dhttp%3A%2F%2Fapp.test%2Fcb%26state%3Ds1");
        String afterLogin = casLogin(mvc, session, sso);
        // After the CAS round trip the application is back at /cas/sso, which now redirects to the
        // original login URL.
        String target = mvc.perform(get(local(afterLogin)).session(session)).andReturn().getResponse().getRedirectedUrl();
        assertThat(target).isEqualTo(login);
        // Repeating the login URL with the logged-in session appends the state and the token to
        // redirect_uri.
        String withToken = mvc.perform(get(target).session(session)).andReturn().getResponse().getRedirectedUrl();
        assertThat(withToken).startsWith("http://app.test/cb?state=s1&token=");
        return withToken;
    }

    @Test
    void jwtOverCas() throws Exception {
        MockHttpSession session = new MockHttpSession();
        String login = "/jwt/cas/login?redirect_uri=http://app.test/cb&state=s1";
        String withToken = jwtCasLogin(mvc, session, login);
        // Cuts just after "token=", six characters, and keeps the rest of the URL as the token.
        String token = withToken.substring(withToken.indexOf("token=") + 6);
        // The issued token is accepted as a Bearer header on /api, with no session at all.
        mvc.perform(get("/api/user").header("Authorization", "Bearer " + token)).andExpect(jsonPath("$.username").value("alice"));

        // A refresh in the same session gives a new JWT. Its "ey" prefix is the Base64 form of a
        // JSON header's opening brace and quote.
        String refreshed = mvc.perform(get("/jwt/cas/refreshToken?redirect_uri=http://app.test/cb&state=s2&token=" + token)
                .session(session)).andReturn().getResponse().getRedirectedUrl();
        assertThat(refreshed).startsWith("http://app.test/cb?state=s2&token=ey");
        // a state that needs encoding, and another site that gets no token
        assertThat(mvc.perform(get(URI.create("/jwt/cas/login?redirect_uri=http://app.test/cb&state=s%202")).session(session))
                .andReturn().getResponse().getRedirectedUrl()).startsWith("http://app.test/cb?state=s+2&token=ey");
        // A redirect_uri on a host outside allowed-redirect-urls gets an error page instead of a
        // redirect, for a refresh and for a login alike.
        mvc.perform(get("/jwt/cas/refreshToken?redirect_uri=http://evil.test/cb&state=s&token=" + token).session(session))
                .andExpect(content().string(containsString("Token error")));
        mvc.perform(get("/jwt/cas/login?redirect_uri=http://evil.test/cb&state=s").session(session))
                .andExpect(content().string(containsString("Token error")));
        // The refreshed token also works as a token query parameter.
        mvc.perform(get("/api/user?token=" + refreshed.substring(refreshed.indexOf("token=") + 6)))
                .andExpect(jsonPath("$.username").value("alice"));

        // The JWT logout hands over to the CAS logout, with the callback and its state encoded
        // together as one target.
        String toCasLogout = mvc.perform(get("/jwt/cas/logout?redirect_uri=http://app.test/cb&state=s3").session(session))
                .andReturn().getResponse().getRedirectedUrl();
        assertThat(toCasLogout).isEqualTo("/cas/logout?target_uri=http%3A%2F%2Fapp.test%2Fcb%3Fstate%3Ds3");
        String casLogout = mvc.perform(get(local(toCasLogout)).session(session)).andReturn().getResponse().getRedirectedUrl();
        String back = CasStandIn.follow(casLogout);
        // Back from CAS, the application finishes at the callback, with the state attached.
        mvc.perform(get(local(back)).session(session))
                .andExpect(redirectedUrl("http://app.test/cb?state=s3"));
        // The session has lost its login, so the JWT login starts the CAS round trip again.
        assertThat(mvc.perform(get(login).servletPath("/jwt/cas/login").session(session)).andReturn().getResponse()
                .getRedirectedUrl()).startsWith("/cas/sso?target_uri=");
    }
}
