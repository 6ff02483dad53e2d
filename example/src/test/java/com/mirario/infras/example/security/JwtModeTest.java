/*
 * Runs the jwt profile through MockMvc. It logs in for tokens, presents them to /api as a header
 * and as a parameter, refreshes, logs out, reads the public key and checks the role rule on
 * /api/admin. The static tamper helper is shared with the CAS and ID-token tests.
 */
package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/** The jwt profile, with RSA keys; JwtSm2ModeTest runs the same with SM2 keys. */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("jwt")
class JwtModeTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Posts form parameters and returns the response body as it is, without checking the status.
     */
    String login(String name, String password) throws Exception {
        return mvc.perform(post("/jwt/token/login").param("username", name).param("password", password))
                .andReturn().getResponse().getContentAsString();
    }

    /**
     * Replaces the character five places after the first dot, inside the payload, with 'A', or
     * with 'B' when it already is 'A', so the character always changes. For "hdr.abcdefg.sig" the
     * dot is at 3 and the 'e' at 8 becomes 'A'. The token needs at least five characters after its
     * first dot.
     */
    static String tamper(String token) {
        int i = token.indexOf('.') + 5;
        return token.substring(0, i) + (token.charAt(i) == 'A' ? 'B' : 'A') + token.substring(i + 1);
    }

    @Test
    void tokensAreIssuedAndGuardTheApi() throws Exception {
        // A wrong password at the token endpoint gives 403, not 401.
        assertThat(mvc.perform(post("/jwt/token/login").param("username", "alice").param("password", "wrong"))
                .andReturn().getResponse().getStatus()).isEqualTo(403);
        String token = login("alice", "alice");

        mvc.perform(get("/api/user").header("Authorization", "Bearer " + token))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value("alice"))
                .andExpect(jsonPath("$.authorities[0].authority").value("ROLE_USER"));
        // The token query parameter is accepted as well as the Bearer header.
        mvc.perform(get("/api/user").param("token", token)).andExpect(status().isOk());
        mvc.perform(get("/api/user").header("Authorization", "Bearer " + tamper(token))).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/user")).andExpect(status().isUnauthorized());

        // Refresh takes the current token in the header and answers with the new token as the
        // body.
        String refreshed = mvc.perform(get("/jwt/token/refreshToken").header("Authorization", "Bearer " + token))
                .andReturn().getResponse().getContentAsString();
        mvc.perform(get("/api/user").param("token", refreshed)).andExpect(jsonPath("$.username").value("alice"));
        // Logout answers with the plain text "success".
        mvc.perform(get("/jwt/token/logout").header("Authorization", "Bearer " + token)).andExpect(content().string("success"));
        mvc.perform(get("/jwt/publicKey")).andExpect(content().string(org.hamcrest.Matchers.startsWith("-----BEGIN PUBLIC KEY-----")));

        // The user token is refused on admin paths. An admin token passes and ends in 404, since
        // no handler is there.
        mvc.perform(get("/api/admin/a").param("token", token)).andExpect(status().isForbidden());
        mvc.perform(get("/api/admin/a").param("token", login("admin", "admin"))).andExpect(status().isNotFound());
    }
}
