package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.mirario.infras.security.token.store.redis.JWTTokenRedisStore;
import com.mirario.infras.security.utils.JWTTokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/** The jwt-redis profile against the Redis server on 127.0.0.1:6379 that .ci/run starts. */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("jwt-redis")
class JwtRedisModeTest {

    private static final JdkSerializationRedisSerializer SERIALIZER = new JdkSerializationRedisSerializer();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JWTTokenUtil jwtTokenUtil;

    @Autowired
    private JWTTokenRedisStore jwtTokenRedisStore;

    @Autowired
    private RedisConnectionFactory connectionFactory;

    @Autowired
    private Environment environment;

    private byte[] key(String token) {
        return SERIALIZER.serialize("infras-security:token:" + token);
    }

    private Object stored(String token) {
        try (RedisConnection connection = connectionFactory.getConnection()) {
            return SERIALIZER.deserialize(connection.get(key(token)));
        }
    }

    private String call(String path, String token) throws Exception {
        return mvc.perform(get(path).header("Authorization", "Bearer " + token)).andReturn().getResponse().getContentAsString();
    }

    @Test
    void kickOutIsKeptInRedis() throws Exception {
        String token = mvc.perform(post("/jwt/token/login").param("username", "alice").param("password", "alice"))
                .andReturn().getResponse().getContentAsString();
        assertThat((Long) stored(token)).isGreaterThan(System.currentTimeMillis());
        String refreshed = call("/jwt/token/refreshToken", token);
        assertThat(jwtTokenUtil.getClaimsFromToken(refreshed).getSubject()).isEqualTo("alice");

        assertThat(call("/jwt/token/logout", token)).isEqualTo("success");
        assertThat(stored(token)).isEqualTo(-1L);
        assertThat(call("/jwt/token/refreshToken", token)).isEqualTo("error");

        try (RedisConnection connection = connectionFactory.getConnection()) {
            connection.del(key(refreshed));
        }
        assertThat(jwtTokenUtil.isTokenExpired(refreshed)).isTrue();
    }

    @Test
    void withoutKickOutNothingIsWritten() {
        new ApplicationContextRunner()
                .withPropertyValues("infras.security.jwt.public-key-pem=" + environment.getProperty("infras.security.jwt.public-key-pem"),
                        "infras.security.jwt.private-key-pem-pkcs8=" + environment.getProperty("infras.security.jwt.private-key-pem-pkcs8"))
                .withBean(JWTTokenRedisStore.class, () -> jwtTokenRedisStore)
                .withBean(JWTTokenUtil.class)
                .run(context -> {
                    String token = context.getBean(JWTTokenUtil.class).generateToken(new HashMap<>(Map.of("sub", "alice")));
                    assertThat(stored(token)).isNull();
                });
    }
}
