/*
 * Exercises JWTTokenUtil in small Spring contexts built from the test key pair, for both RSA and
 * SM2 keys. It issues, refreshes and parses tokens, and checks that a verify-only JWTValidateUtil
 * holding just the public key accepts them. Tampered, expired, other-issuer and foreign-key tokens
 * must all parse to null, and expireToken must mark a token expired only when kickout is on.
 */
package com.mirario.infras.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.crypto.sm.jsonwebtoken.Jwts;
import com.mirario.infras.security.cert.CertUtil;
import com.mirario.infras.security.utils.JWTTokenUtil;
import com.mirario.infras.security.utils.JWTValidateUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class JWTTokenUtilTest {

    /**
     * Every context gets the same key pair from Keys, so a token from one verifies in another
     * unless the added properties differ.
     */
    private static ApplicationContextRunner runner(String alg) {
        return new ApplicationContextRunner()
                .withPropertyValues(Keys.jwtProperties(alg))
                .withBean(JWTTokenUtil.class);
    }

    private static Map<String, Object> claims(String subject) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("sub", subject);
        claims.put("ROLES", "ROLE_USER");
        return claims;
    }

    /** A JWTValidateUtil that knows only the given public key PEM. */
    private static JWTValidateUtil validator(String alg, String publicKeyPem) {
        // run executes its lambda synchronously, and the one-element array carries the bean out,
        // since a lambda cannot assign a local variable.
        JWTValidateUtil[] holder = new JWTValidateUtil[1];
        new ApplicationContextRunner()
                .withPropertyValues("infras.security.jwt.key-alg=" + alg, "infras.security.jwt.public-key-pem=" + publicKeyPem)
                .withBean(JWTValidateUtil.class)
                .run(context -> holder[0] = context.getBean(JWTValidateUtil.class));
        return holder[0];
    }

    /** Changes one character in the middle of the token's given part: 1 the payload, 2 the signature. */
    static String tamper(String token, int part) {
        // Index 0 is the header. In a part of length 6 the character at index 3 is replaced by A,
        // or by B if it already is A, so the text always changes.
        String[] parts = token.split("\\.");
        int i = parts[part].length() / 2;
        parts[part] = parts[part].substring(0, i) + (parts[part].charAt(i) == 'A' ? 'B' : 'A') + parts[part].substring(i + 1);
        return String.join(".", parts);
    }

    @Test
    void rsaTokensAreIssuedRefreshedVerifiedAndKickedOut() {
        runner("RSA").withPropertyValues("infras.security.jwt.kickout.enabled=true").run(context -> {
            JWTTokenUtil util = context.getBean(JWTTokenUtil.class);
            String token = util.generateToken(claims("alice"));

            // The claims map sets only sub and ROLES, so the id checked below comes from the util
            // itself.
            Claims claims = util.getClaimsFromToken(token);
            assertThat(claims.getSubject()).isEqualTo("alice");
            assertThat(claims.getId()).isEqualTo("acme-jwt");
            assertThat(claims.get("ROLES")).isEqualTo("ROLE_USER");

            String refreshed = util.refreshToken(token);
            assertThat(util.getClaimsFromToken(refreshed).getSubject()).isEqualTo("alice");
            assertThat(util.isTokenExpired(refreshed)).isFalse();

            String pem = util.getPublicKeyPem();
            assertThat(pem).startsWith("-----BEGIN PUBLIC KEY-----");
            assertThat(validator("RSA", pem).getClaimsFromToken(token).getSubject()).isEqualTo("alice");
            // Plain jjwt, given the key read from the PEM, also verifies the token and reports
            // RS512 in its header.
            assertThat(io.jsonwebtoken.Jwts.parser().setSigningKey(CertUtil.stringToPublicKey(pem))
                    .parseClaimsJws(token).getHeader().getAlgorithm()).isEqualTo("RS512");
            // A tampered payload yields null rather than an exception.
            assertThat(util.getClaimsFromToken(tamper(token, 1))).isNull();
            assertThat(util.validateToken(token, "alice")).isTrue();
            assertThat(util.validateToken(tamper(token, 1), "alice")).isFalse();

            assertThat(util.isTokenExpired(token)).isFalse();
            // With kickout enabled, expireToken makes a still-valid token count as expired.
            util.expireToken(token);
            assertThat(util.isTokenExpired(token)).isTrue();
        });
    }

    @Test
    void withoutKickoutOnlyTheTokensOwnExpiryCounts() {
        // A negative expiration makes the token expired as soon as it is issued, and an expired
        // token parses to null.
        runner("RSA").withPropertyValues("infras.security.jwt.expiration=-10").run(context -> {
            JWTTokenUtil util = context.getBean(JWTTokenUtil.class);
            String expired = util.generateToken(claims("alice"));
            assertThat(util.isTokenExpired(expired)).isTrue();
            assertThat(util.getClaimsFromToken(expired)).isNull();
        });
        // Without the kickout property, expireToken leaves the token valid.
        runner("RSA").run(context -> {
            JWTTokenUtil util = context.getBean(JWTTokenUtil.class);
            String token = util.generateToken(claims("alice"));
            util.expireToken(token);
            assertThat(util.isTokenExpired(token)).isFalse();
        });
    }

    @Test
    void otherIssuerIsRejected() {
        String[] issuers = new String[2];
        // Both contexts share the key pair, so only the issuer differs, and the default context
        // refuses the token.
        runner("RSA").withPropertyValues("infras.security.jwt.iss=other").run(context ->
                issuers[0] = context.getBean(JWTTokenUtil.class).generateToken(claims("alice")));
        runner("RSA").run(context ->
                assertThat(context.getBean(JWTTokenUtil.class).getClaimsFromToken(issuers[0])).isNull());
    }

    @Test
    void sm2TokensAreSignedWithSm3WithSm2AndVerified() {
        runner("SM2").run(context -> {
            JWTTokenUtil util = context.getBean(JWTTokenUtil.class);
            String token = util.generateToken(claims("alice"));

            assertThat(util.getClaimsFromToken(token).getSubject()).isEqualTo("alice");
            assertThat(util.getClaimsFromToken(util.refreshToken(token)).getSubject()).isEqualTo("alice");

            JWTValidateUtil validator = validator("SM2", util.getPublicKeyPem());
            assertThat(validator.getClaimsFromToken(token).getSubject()).isEqualTo("alice");
            assertThat(util.getClaimsFromToken(tamper(token, 1))).isNull();
            assertThat(validator.getClaimsFromToken(tamper(token, 1))).isNull();

            // Part 2 is the signature.
            assertThat(util.getClaimsFromToken(tamper(token, 2))).isNull();

            // A fresh sm2p256v1 key pair outside the configured one. The foreign token copies the
            // expected id and issuer and expires 60000 ms ahead, so only its key can explain the
            // null.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair other = generator.generateKeyPair();
            String foreign = Jwts.builder().setClaims(claims("mallory")).setId("acme-jwt").setIssuer("acme")
                    .setExpiration(new Date(System.currentTimeMillis() + 60000))
                    .signWith(SignatureAlgorithm.NONE, other.getPrivate()).compact();
            assertThat(util.getClaimsFromToken(foreign)).isNull();
            assertThat(validator.getClaimsFromToken(foreign)).isNull();
        });
    }
}
