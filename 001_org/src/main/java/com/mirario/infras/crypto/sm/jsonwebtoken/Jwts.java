/*
 * Builds and parses JWTs through a wrapper around jjwt that chooses its path by the key type. Keys
 * that are not EC keys go straight to jjwt. For an EC key the builder lets jjwt produce an
 * unsigned token, replaces its header with a fixed SM3withSM2 header and signs "header.payload".
 * The parser checks that signature itself, then hands jjwt the payload under a fixed "none" header
 * so that the expiration and required-claim checks still run.
 */
package com.mirario.infras.crypto.sm.jsonwebtoken;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.impl.DefaultJws;
import io.jsonwebtoken.impl.DefaultJwsHeader;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECKey;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.zz.gmhelper.GMBaseUtil;

/**
 * JWT 的构建与解析：RSA 密钥交给 jjwt（RS512 等）；SM2 密钥以 SM3withSM2 签名，声明的校验仍由 jjwt 完成
 */
public final class Jwts extends GMBaseUtil {

    private static final String SM2_ALGORITHM = "SM3withSM2";

    /**
     * Base64url without padding of {"alg":"SM3withSM2"}; the parser compares incoming headers to
     * this exact string.
     */
    private static final String SM2_HEADER = encode(("{\"alg\":\"" + SM2_ALGORITHM + "\"}").getBytes(StandardCharsets.UTF_8));

    /**
     * Used only to rebuild an unsigned token once the SM2 signature has been checked, so jjwt can
     * validate the claims.
     */
    private static final String NONE_HEADER = encode("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8));

    private Jwts() {
    }

    public static JwtBuilder builder() {
        return new JwtBuilder();
    }

    public static JwtParser parser() {
        return new JwtParser();
    }

    public static class JwtBuilder {

        /**
         * Collects the claims; jjwt signs with it only for keys that are not EC keys.
         */
        private final io.jsonwebtoken.JwtBuilder builder = io.jsonwebtoken.Jwts.builder();

        /**
         * Read only on the jjwt path; for an EC key the SM2 signature is used whatever this holds.
         */
        private SignatureAlgorithm signatureAlgorithm;

        private Key key;

        public JwtBuilder setClaims(Map<String, Object> claims) {
            builder.setClaims(claims);
            return this;
        }

        public JwtBuilder setId(String jti) {
            builder.setId(jti);
            return this;
        }

        public JwtBuilder setIssuer(String iss) {
            builder.setIssuer(iss);
            return this;
        }

        public JwtBuilder setIssuedAt(Date iat) {
            builder.setIssuedAt(iat);
            return this;
        }

        public JwtBuilder setExpiration(Date exp) {
            builder.setExpiration(exp);
            return this;
        }

        /**
         * SM2 私钥时忽略算法参数，以 SM3withSM2 签名
         */
        public JwtBuilder signWith(SignatureAlgorithm signatureAlgorithm, Key key) {
            this.signatureAlgorithm = signatureAlgorithm;
            this.key = key;
            return this;
        }

        public String compact() {
            // With no key set, key is null and not an ECKey, so the jjwt path is taken.
            if (!(key instanceof ECKey)) {
                return builder.signWith(signatureAlgorithm, key).compact();
            }
            // 未签名的 jjwt token 为 header.payload.，换上 SM2 头后对 header.payload 签名
            String payload = builder.compact().split("\\.")[1];
            String content = SM2_HEADER + "." + payload;
            try {
                Signature signature = Signature.getInstance(SM2_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
                signature.initSign((PrivateKey) key);
                // Base64url text contains only ASCII characters, so these bytes are exactly the
                // characters that the parser verifies.
                signature.update(content.getBytes(StandardCharsets.US_ASCII));
                // The signature is Base64url-encoded without padding, matching the other two parts
                // of the token.
                return content + "." + encode(signature.sign());
            } catch (GeneralSecurityException e) {
                throw new SignatureException("Unable to sign JWT with " + SM2_ALGORITHM, e);
            }
        }
    }

    public static class JwtParser {

        /**
         * Does the claim checks on both paths; for an EC key it never receives the key.
         */
        private final io.jsonwebtoken.JwtParser parser = io.jsonwebtoken.Jwts.parser();

        /**
         * Decides which path parseClaimsJws takes, so setSigningKey must be called before parsing.
         */
        private Key key;

        public JwtParser setSigningKey(Key key) {
            this.key = key;
            // An EC key is held only in this wrapper; other keys are also given to jjwt, which
            // verifies them itself.
            if (!(key instanceof ECKey)) {
                parser.setSigningKey(key);
            }
            return this;
        }

        public JwtParser requireId(String id) {
            parser.requireId(id);
            return this;
        }

        public JwtParser requireIssuer(String issuer) {
            parser.requireIssuer(issuer);
            return this;
        }

        public Jws<Claims> parseClaimsJws(String token) {
            if (!(key instanceof ECKey)) {
                return parser.parseClaimsJws(token);
            }
            // A token ending in "." splits into two parts and is rejected as malformed here.
            String[] parts = token.split("\\.");
            // The header must equal SM2_HEADER exactly, so a header with extra fields or another
            // key order is rejected even when its alg is SM3withSM2.
            if (parts.length != 3 || !SM2_HEADER.equals(parts[0])) {
                throw new MalformedJwtException("Not a JWT signed with " + SM2_ALGORITHM + ": " + token);
            }
            boolean verified;
            try {
                Signature signature = Signature.getInstance(SM2_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
                signature.initVerify((PublicKey) key);
                signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
                // The URL decoder throws IllegalArgumentException for characters outside the
                // Base64url alphabet; this counts as a failed check and not as a malformed token.
                verified = signature.verify(Base64.getUrlDecoder().decode(parts[2]));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                verified = false;
            }
            if (!verified) {
                throw new SignatureException("JWT signature does not match locally computed signature.");
            }
            // 签名已校验：过期、jti、iss 等声明交给 jjwt 按未签名 token 校验
            Jwt<?, Claims> jwt = parser.parseClaimsJwt(NONE_HEADER + "." + parts[1] + ".");
            DefaultJwsHeader header = new DefaultJwsHeader(Collections.singletonMap("alg", SM2_ALGORITHM));
            // The returned Jws carries an SM3withSM2 header and the original signature part, not
            // the "none" header used to check the claims.
            return new DefaultJws<>(header, jwt.getBody(), parts[2]);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
