package com.mirario.infras.example.security;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.main.web-application-type=reactive")
@ActiveProfiles("reactive-basic")
class ReactiveBasicModeTest {

    @Autowired
    private WebTestClient client;

    @Test
    void basicCredentialsGuardTheApi() {
        client.get().uri("/api/a").exchange().expectStatus().isUnauthorized();
        client.get().uri("/api/a").headers(h -> h.setBasicAuth("alice", "wrong")).exchange().expectStatus().isUnauthorized();
        client.get().uri("/api/a").headers(h -> h.setBasicAuth("alice", "alice")).exchange().expectStatus().isNotFound();
        for (String path : new String[] { "/api/public/a", "/api/open/a", "/api/v1/public/a", "/api/v1/x/open/a", "/api/x/v1/open/a" }) {
            client.get().uri(path).exchange().expectStatus().isNotFound();
        }
    }
}
