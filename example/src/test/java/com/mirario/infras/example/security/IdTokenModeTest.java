/*
 * Starts the idtoken profile on a fixed port. It checks that tokens from this application's own
 * login endpoint pass the ID-token filter as a parameter or a header, that missing or altered
 * tokens get 401, and that admin paths need the admin user.
 */
package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.ActiveProfiles;

/** A started server: the ID-token filter fetches the signing key from this application's /jwt/publicKey. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=18481")
@ActiveProfiles("idtoken")
class IdTokenModeTest {

    @Autowired
    private TestRestTemplate rest;

    /**
     * Sends a GET with the token in the X-Id-Token header, or with no header when the token is
     * null, and returns the bare status code.
     */
    private int status(String path, String idTokenHeader) {
        HttpHeaders headers = new HttpHeaders();
        if (idTokenHeader != null) {
            headers.set("X-Id-Token", idTokenHeader);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCodeValue();
    }

    @Test
    void idTokensGuardTheApi() {
        // The login answers with the token as the whole body.
        String token = rest.postForObject("/jwt/token/login?username=alice&password=alice", null, String.class);

        // the mode has no handler of its own: a request that passes ends in 404
        assertThat(rest.getForEntity("/api/a?idToken=" + token, String.class).getStatusCodeValue()).isEqualTo(404);
        assertThat(status("/api/a", token)).isEqualTo(404);
        assertThat(status("/api/a", null)).isEqualTo(401);
        assertThat(status("/api/a", JwtModeTest.tamper(token))).isEqualTo(401);

        // A valid user token without the admin role is refused with 403, while an admin token
        // passes and ends in 404.
        assertThat(status("/api/admin/a", token)).isEqualTo(403);
        String adminToken = rest.postForObject("/jwt/token/login?username=admin&password=admin", null, String.class);
        assertThat(status("/api/admin/a", adminToken)).isEqualTo(404);
    }
}
