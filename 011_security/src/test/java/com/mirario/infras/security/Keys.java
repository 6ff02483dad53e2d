package com.mirario.infras.security;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test keys made with openssl (genpkey -algorithm RSA / SM2, pkey -pubout), read from the test
 * resources.
 */
public final class Keys {

    private Keys() {
    }

    public static String pem(String name) {
        try (InputStream in = Keys.class.getResourceAsStream("/keys/" + name + ".pem")) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The properties that give JWTTokenUtil and JWTValidateUtil one key pair. */
    public static String[] jwtProperties(String alg) {
        String prefix = alg.toLowerCase();
        return new String[] {
                "infras.security.jwt.key-alg=" + alg,
                "infras.security.jwt.public-key-pem=" + pem(prefix + "-public"),
                "infras.security.jwt.private-key-pem-pkcs8=" + pem(prefix + "-private"),
                "infras.security.jwt.token.signing.key.url=",
                "infras.security.idtoken.signing.key.url=" };
    }
}
