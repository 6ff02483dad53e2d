/*
 * Runs the idtoken profile with its signing-key URL at CasStandIn. It presents an idToken taken
 * straight from CasStandIn's ticket validation, with no login at this application. A valid token
 * passes the filter in either form, while a changed token or none at all is refused.
 */
package com.mirario.infras.example.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/** The idtoken mode with its signing-key URL at the stand-in: the CAS idToken passes /api/**. */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("idtoken")
class IdTokenCasTest {

    @DynamicPropertySource
    static void cas(DynamicPropertyRegistry registry) {
        // Only the idtoken signing-key property is pointed at CasStandIn's key endpoint.
        CasStandIn.register(registry, "infras.security.idtoken.signing.key.url");
    }

    @Autowired
    private MockMvc mvc;

    @Test
    void casIdTokensPass() throws Exception {
        String idToken = CasStandIn.idToken("alice");
        // the mode has no handler of its own: a request that passes ends in 404
        mvc.perform(get("/api/a").param("idToken", idToken)).andExpect(status().isNotFound());
        mvc.perform(get("/api/a").header("X-Id-Token", idToken)).andExpect(status().isNotFound());
        // Changing one character of the payload, or sending no token, gives 401.
        mvc.perform(get("/api/a").header("X-Id-Token", JwtModeTest.tamper(idToken))).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/a")).andExpect(status().isUnauthorized());
    }
}
