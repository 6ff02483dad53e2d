/*
 * Issues and checks signed JWTs for Spring Security users, using a key pair read from PEM settings
 * when the bean starts. Each token carries the configured jti and iss, and parsing rejects any
 * token whose id or issuer differ. With kickout enabled, each issued token's expiry millis is
 * recorded in Redis if a JWTTokenRedisStore bean exists, otherwise in a static map. isTokenExpired
 * checks that record before the exp claim, and expireToken writes -1 there so a token that is
 * still inside its exp reads as expired. initKey must run before generating or parsing, since both
 * use the keys it sets.
 */
package com.mirario.infras.security.utils;

import com.mirario.infras.crypto.cert.CertUtil;
import com.mirario.infras.crypto.sm.jsonwebtoken.Jwts;
import com.mirario.infras.security.token.store.redis.JWTTokenRedisStore;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class JWTTokenUtil implements InitializingBean {

  private static final Logger logger = LoggerFactory.getLogger(JWTTokenUtil.class);

  /**
   * Shared by every instance of this class and used only when kickout is on and no Redis store is
   * wired; a token absent from it reads as -1, which counts as expired.
   */
  private static ConcurrentMap<String, Long> mapTokenExpiration = new ConcurrentHashMap<>();

  @Autowired(required = false)
  private JWTTokenRedisStore redisTokenStore;

  @Value("${infras.security.jwt.jti:acme-jwt}")
  private String jti;
  @Value("${infras.security.jwt.iss:acme}")
  private String iss;
  /**
   * Seconds: the default 2592000 times 1000 gives 2,592,000,000 ms added to the current time in
   * generateToken, and multiplying the Long keeps the product in long arithmetic.
   */
  @Value("${infras.security.jwt.expiration:2592000}")
  private Long expiration; // 秒， 默认 30天

  @Value("${infras.security.jwt.kickout.enabled:false}")
  private boolean kickoutEnabled;

  @Value("${infras.security.jwt.key-alias:acme-jwt-key}")
  private String keyAlias;
  @Value("${infras.security.jwt.key-password:<key-password>}")
  private String keyPassword;
  @Value("${infras.security.jwt.key-store:}")
  private String keyStore;
  @Value("${infras.security.jwt.key-store-password:<key-store-password>}")
  private String keyStorePassword;

  @Value("${infras.security.jwt.key-alg:RSA}") // 默认使用 RSA; 国密算法使用: "SM2"
  private String keyAlg;
  @Value("${infras.security.jwt.public-key-pem:}")
  private String publicKeyPem;
  @Value("${infras.security.jwt.private-key-pem-pkcs8:}")
  private String privateKeyPemPKCS8;

  private PrivateKey realPrivateKey;
  private PublicKey realPublicKey;

  private KeyPair keyPair;

  @Override
  public void afterPropertiesSet() throws Exception {
    initKey();
  }

  public void initKey() {
    try {
      CertUtil.initAlg(keyAlg);

      keyPair = CertUtil.initKeyFromPem(publicKeyPem, privateKeyPemPKCS8);
      logger.debug("init keyPair from pem");

    } catch (NoSuchAlgorithmException e) {
      logger.error(e.getMessage());
    } catch (InvalidKeySpecException e) {
      logger.error(e.getMessage());
    } catch (NoSuchProviderException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Any exception above leaves keyPair null; returning here keeps realPrivateKey and
    // realPublicKey null, so later generation and parsing run with null keys.
    if (keyPair == null) {
      return ;
    }

    realPrivateKey = getRealPrivateKey();
    realPublicKey = getRealPublicKey();

    logger.info("privateKey loaded: {}", realPrivateKey != null);
    logger.info("publicKey is {}", realPublicKey);
  }

  public PublicKey getRealPublicKey() {
    CertUtil.initAlg(keyAlg);
    return CertUtil.getRealPublicKey(keyPair.getPublic());
  }

  public PrivateKey getRealPrivateKey() {
    CertUtil.initAlg(keyAlg);
    return CertUtil.getRealPrivateKey(keyPair.getPrivate(), keyPair.getPublic());
  }

  public String getPublicKeyPem() {
    CertUtil.initAlg(keyAlg);
    return CertUtil.publicKeyToPem(keyPair.getPublic());
  }

  private void storeTokenExpiration(String token, Long expiration) {
    if (!kickoutEnabled) {
      return;
    }
    if (redisTokenStore == null) {
      logger.debug("store <token, expiration> to Map");
      // After each put, entries whose time is before now are pruned, so a -1 written by
      // expireToken is removed at once; the lookup then still yields -1 through its default.
      mapTokenExpiration.put(token, expiration);
      // 过期或已登出的 token 不再保留，Map 中没有的 token 同样视为过期
      mapTokenExpiration.values().removeIf(time -> time < System.currentTimeMillis());
    }

    if (redisTokenStore != null) {
      logger.debug("store <token, expiration> to Redis");
      redisTokenStore.storeTokenExpiration(token, expiration);
    }
  }

  /**
   * Get expiration date with millis for given token
   *
   * @param token JWT token
   * @return if kickoutEnabled is true, the expiration millis, otherwise Long.MAX_VALUE
   */
  private Long loadTokenExpiration(String token) {
    // With kickout off the stored record is ignored, and Long.MAX_VALUE always passes the
    // comparison in isTokenExpired.
    if (!kickoutEnabled) {
      return Long.MAX_VALUE;
    }
    if (redisTokenStore != null) {
      logger.debug("load <token, expiration> from Redis");
      // -1 is the fallback for a token with no record, which makes it count as expired.
      return redisTokenStore.loadTokenExpiration(token, -1L);
    } else {
      logger.debug("load <token, expiration> from Map");
      return mapTokenExpiration.getOrDefault(token, -1L);
    }
  }

  public String generateToken(Map<String, Object> claims) {
    // RS512 is used unless keyAlg is exactly "SM2", in which case NONE is passed to the builder
    // together with the private key.
    SignatureAlgorithm signAlg = SignatureAlgorithm.RS512;
    if ("SM2".equals(keyAlg)) {
      signAlg = SignatureAlgorithm.NONE;
    }

    Date expirationDate = new Date(System.currentTimeMillis() + expiration * 1000);

    String token = Jwts.builder()
      .setClaims(claims)
      .setId(jti)
      .setIssuer(iss)
      .setIssuedAt(new Date(System.currentTimeMillis()))
      .setExpiration(expirationDate)
      .signWith(signAlg, realPrivateKey)
      .compact();

    // Records the same millis as the exp claim, so the store and the token agree until expireToken
    // overwrites the entry.
    storeTokenExpiration(token, expirationDate.getTime());

    return token;
  }

  /**
   * token 的 sub 为用户名，ROLES 为以逗号分隔的权限
   */
  public String generateToken(UserDetails userDetails) {
    Map<String, Object> claims = new HashMap<>();
    claims.put("sub", userDetails.getUsername());
    claims.put("ROLES", userDetails.getAuthorities().stream()
      .map(GrantedAuthority::getAuthority).collect(Collectors.joining(",")));
    return generateToken(claims);
  }

  public Claims getClaimsFromToken(String token) {
    Claims claims;
    try {
      // Any failure, such as a bad signature or a jti or iss that differs from the configured
      // values, yields null rather than an exception.
      claims = Jwts.parser()
        .setSigningKey(realPublicKey)
        .requireId(jti)
        .requireIssuer(iss)
        .parseClaimsJws(token)
        .getBody();
    } catch (Exception e) {
      claims = null;
    }
    return claims;
  }

  public Boolean isTokenExpired(String token) {
    try {
      // A null result here makes getExpiration throw, which the catch turns into true, so any
      // unparsable token counts as expired. Example with kickout on: a stored -1 is below now, so
      // true is returned even if exp is a month away.
      Claims claims = getClaimsFromToken(token);
      Date expiration = claims.getExpiration();
      Date now = new Date();

      Long expirationTimeMillis = loadTokenExpiration(token);
      if (expirationTimeMillis < now.getTime()) {
        return true;
      }

      return expiration.before(now);
    } catch (Exception e) {
      return true;
    }
  }

  public String refreshToken(String token) {
    String refreshedToken;
    try {
      Claims claims = getClaimsFromToken(token);
      // Copies all old claims into a new token with fresh iat and exp; jti and iss are set after
      // setClaims, so they take the configured values. The new token gets its own stored expiry,
      // the old token's record is left unchanged, and any exception gives null.
      refreshedToken = generateToken(claims);
    } catch (Exception e) {
      refreshedToken = null;
    }
    return refreshedToken;
  }

  public Boolean validateToken(String token, String username) {
    Claims claims = getClaimsFromToken(token);
    if (claims == null) {
      return false;
    }
    String sub = claims.getSubject();
    // The subject is compared first, so the expiry lookup runs only for a matching user.
    return (sub.equals(username) && !isTokenExpired(token));
  }

  /**
   * A token that is already expired is left alone; otherwise -1 is stored, which
   * loadTokenExpiration returns and isTokenExpired reads as past. Storing does nothing when
   * kickout is disabled.
   */
  public void expireToken(String token) {
    if (isTokenExpired(token)) {
      return;
    }

    storeTokenExpiration(token, -1L);
  }

}
