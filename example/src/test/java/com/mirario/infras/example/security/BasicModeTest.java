/*
 * Runs the basic profile through MockMvc. It checks that /api paths need HTTP Basic credentials,
 * that a known user gets its own details back as JSON, that some open prefixes pass without a
 * login and that /api/admin needs the admin user.
 */
package com.mirario.infras.example.security;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("basic")
class BasicModeTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void basicCredentialsGuardTheApi() throws Exception {
        // A request with no credentials and one with a wrong password are both answered with 401,
        // not a redirect to a login page.
        mvc.perform(get("/api/user")).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/user").with(httpBasic("alice", "wrong"))).andExpect(status().isUnauthorized());
        // The body shows the authenticated user: its name and its first authority.
        mvc.perform(get("/api/user").with(httpBasic("alice", "alice")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value("alice"))
                .andExpect(jsonPath("$.authorities[0].authority").value("ROLE_USER"));

        // open paths pass unauthenticated, to no handler
        for (String path : new String[] { "/api/public/a", "/api/open/a", "/api/v1/public/a", "/api/v1/open/a" }) {
            mvc.perform(get(path)).andExpect(status().isNotFound());
        }

        // Alice is authenticated but lacks the role for admin paths, so she gets 403. Admin passes
        // security and, with no handler there, gets 404.
        mvc.perform(get("/api/admin/a").with(httpBasic("alice", "alice"))).andExpect(status().isForbidden());
        mvc.perform(get("/api/admin/a").with(httpBasic("admin", "admin"))).andExpect(status().isNotFound());
    }
}
