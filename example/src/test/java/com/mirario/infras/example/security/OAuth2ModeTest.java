package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("oauth2")
class OAuth2ModeTest {

    private static final String AUTHORIZE = "/oauth/authorize?response_type=code&client_id=app&redirect_uri=http://example.com";

    @Autowired
    private MockMvc mvc;

    private JsonNode token(String... params) throws Exception {
        String body = mvc.perform(post("/oauth/token").with(httpBasic("app", "secret"))
                .param(params[0], params[1]).param(params[2], params[3]).param("redirect_uri", "http://example.com"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return new ObjectMapper().readTree(body);
    }

    @Test
    void authorizationCodeFlow() throws Exception {
        MockHttpSession session = (MockHttpSession) mvc.perform(get(AUTHORIZE))
                .andExpect(redirectedUrl("http://localhost/oauth/login")).andReturn().getRequest().getSession();
        mvc.perform(post("/oauth/login").session(session).with(csrf()).param("username", "alice").param("password", "alice"))
                .andExpect(redirectedUrl("http://localhost" + AUTHORIZE));
        mvc.perform(get(AUTHORIZE).session(session)).andExpect(status().isOk());
        String location = mvc.perform(post("/oauth/authorize").session(session).with(csrf())
                .param("user_oauth_approval", "true").param("scope.app", "true"))
                .andReturn().getResponse().getRedirectedUrl();
        assertThat(location).startsWith("http://example.com?code=");

        JsonNode tokens = token("grant_type", "authorization_code", "code", location.substring(location.indexOf('=') + 1));
        String accessToken = tokens.get("access_token").asText();
        mvc.perform(get("/api/user").header("Authorization", "Bearer " + accessToken))
                .andExpect(jsonPath("$.username").value("alice"));
        mvc.perform(get("/api/admin/a").header("Authorization", "Bearer " + accessToken)).andExpect(status().isForbidden());

        JsonNode refreshed = token("grant_type", "refresh_token", "refresh_token", tokens.get("refresh_token").asText());
        assertThat(refreshed.get("access_token").asText()).isNotEqualTo(accessToken);
        mvc.perform(get("/api/user").header("Authorization", "Bearer " + refreshed.get("access_token").asText()))
                .andExpect(jsonPath("$.username").value("alice"));
    }

    /** The client's secret is the application's setting, not one the code knows. */
    @Nested
    @TestPropertySource(properties = "infras.security.oauth2.client-secret=changed")
    class ConfiguredClientSecret {

        @Autowired
        private MockMvc configured;

        @Test
        void onlyTheConfiguredSecretAuthenticatesTheClient() throws Exception {
            configured.perform(post("/oauth/token").with(httpBasic("app", "secret")).param("grant_type", "refresh_token")
                    .param("refresh_token", "unknown")).andExpect(status().isUnauthorized());
            configured.perform(post("/oauth/token").with(httpBasic("app", "changed")).param("grant_type", "refresh_token")
                    .param("refresh_token", "unknown")).andExpect(status().isBadRequest());
        }
    }
}
