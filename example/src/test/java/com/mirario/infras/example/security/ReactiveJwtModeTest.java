package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.main.web-application-type=reactive")
@ActiveProfiles("reactive-jwt")
class ReactiveJwtModeTest {

    @Autowired
    private WebTestClient client;

    private WebTestClient.ResponseSpec login(String password) {
        return client.post().uri("/jwt/token/login").bodyValue(Map.of("username", "alice", "password", password)).exchange();
    }

    private String get(String path, String authorization) {
        return client.get().uri(path).header("Authorization", authorization).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void tokensAreIssuedAndGuardTheApi() {
        login("wrong").expectStatus().is5xxServerError();
        String token = login("alice").expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();

        client.get().uri("/api/a").header("Authorization", "Bearer " + token).exchange().expectStatus().isNotFound();
        client.get().uri("/api/a?token=" + token).exchange().expectStatus().isNotFound();
        client.get().uri("/api/a").exchange().expectStatus().isUnauthorized();
        client.get().uri("/api/a").header("Authorization", "Bearer " + JwtModeTest.tamper(token)).exchange().expectStatus().isUnauthorized();

        String refreshed = get("/jwt/token/refreshToken", "Bearer " + token);
        client.get().uri("/api/a?token=" + refreshed).exchange().expectStatus().isNotFound();
        assertThat(get("/jwt/token/logout", "Bearer " + token)).isEqualTo("success");
        assertThat(get("/jwt/token/refreshToken", token)).isEqualTo("authorization error");
        assertThat(get("/jwt/token/logout", token)).isEqualTo("authorization error");
        assertThat(get("/jwt/publicKey", null)).startsWith("-----BEGIN PUBLIC KEY-----");
    }
}
