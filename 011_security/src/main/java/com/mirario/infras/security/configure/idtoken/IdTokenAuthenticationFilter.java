/*
 * Reads an ID token once per request, resolves its subject to a user, and stores a
 * JwtAuthenticationToken in the security context. Claims are verified first with an RSA public key
 * fetched over HTTP and cached in a field. If that key is missing or rejects the token, the key is
 * dropped and JWTValidateUtil is asked instead. The user comes from the UserDetailsService and is
 * wrapped as an InfrasUser with the token's ATTR_ claims when it is not one already. The chain
 * continues whether or not a user was found.
 */
package com.mirario.infras.security.configure.idtoken;

import com.mirario.infras.security.authentication.JwtAuthenticationToken;
import com.mirario.infras.security.cert.CertUtil;
import com.mirario.infras.security.configure.jwt.util.HttpUtil;
import com.mirario.infras.security.core.userdetails.InfrasUser;
import com.mirario.infras.security.utils.JWTValidateUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authentication Validation Filter for ID Token
 *
 * <p> 从请求参数（默认 idToken）或请求头（默认 X-Id-Token）中读取 ID Token，验证通过后设置认证信息。
 *
 * <p> ID Token 的请求参数名称或请求头名称支持动态配置：
 * a) {@code infras.security.idtoken.parameterName}，默认为idToken。
 * b) {@code infras.security.idtoken.headerName}，默认为X-Id-Token。
 * c) {@code infras.security.idtoken.signing.key.url}，用于远程获取JWT公钥。
 */

public class IdTokenAuthenticationFilter extends OncePerRequestFilter {

    private static final Logger logger = LoggerFactory.getLogger(IdTokenAuthenticationFilter.class);

    // 公钥验证失败时用于校验 token
    private JWTValidateUtil jwtValidateUtil;

    @Value("${infras.security.idtoken.parameterName:idToken}")
    private String parameterName;

    @Value("${infras.security.idtoken.headerName:X-Id-Token}")
    private String headerName;

    @Value("${infras.security.idtoken.headerValue.prefix:}")
    private String headerValuePrefix;

    // 当提供JWT公钥获取端点时，会尝试远程获取公钥
    @Value("${infras.security.idtoken.signing.key.url:http://localhost:8080/cas/jwt/publicKey}")
    private String signingKeyUrl;

    /**
     * Cached key read and written by every request through this filter instance. It is set on the
     * first successful fetch and cleared when a parse with it fails, so the next token triggers a
     * new fetch.
     */
    private RSAPublicKey casRSAPublicKey;

    private UserDetailsService userDetailsService;

    public IdTokenAuthenticationFilter(UserDetailsService userDetailsService, JWTValidateUtil jwtValidateUtil) {
        this.userDetailsService = userDetailsService;
        this.jwtValidateUtil = jwtValidateUtil;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {

        String idToken = null;

        // The parameter wins over the header: a non-empty parameter means the header is never
        // read. An empty string counts as absent, so an empty parameter falls through to the
        // header.
        String idTokenParamterValue = request.getParameter(parameterName);
        logger.debug("idTokenParamterValue present [{}]", idTokenParamterValue != null);
        if (idTokenParamterValue != null && !idTokenParamterValue.isEmpty()) {
            idToken = idTokenParamterValue;
        }

        if (idToken == null) {
            String idTokenHeaderValue = request.getHeader(headerName);
            logger.debug("idTokenHeaderValue present [{}]", idTokenHeaderValue != null);
            if (idTokenHeaderValue != null && !idTokenHeaderValue.isEmpty()) {
                idToken = idTokenHeaderValue;
            }
        }

        logger.debug("idToken present [{}]", idToken != null);

        if (idToken != null && !idToken.isEmpty()) {
            InfrasUser user = this.getInfrasUserFromToken(idToken);
            // A null user means no readable subject or an unknown user; in that case any existing
            // authentication is left as it was.
            if (user != null) {
                Authentication authentication = new JwtAuthenticationToken(user, idToken, user.getAuthorities(),
                        user.getAttributes());
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        }

        // This runs even when nothing was authenticated; the configurer's entry point sends 401
        // only when a protected path is reached.
        chain.doFilter(request, response);

    }

    private Claims getClaimsFromToken(String token) {

        // The fetch runs only while no key is cached. After a failed fetch or a rejected token,
        // each later call tries the URL again. Fetch errors are printed and leave the key null.
        if (signingKeyUrl != null && signingKeyUrl.length() > 0 && casRSAPublicKey == null) {
            String publicKeyPem = null;

            HttpResponse httpResponse = null;
            try {
                httpResponse = HttpUtil.executeGet(signingKeyUrl);

                StringBuilder entityStringBuilder = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), 8192);
                String line = null;
                // Lines are joined without separators, so a multi-line PEM reaches CertUtil with
                // its line breaks removed.
                while ((line = reader.readLine()) != null) {
                    entityStringBuilder.append(line);
                }
                logger.debug("Fetch response [{}]", entityStringBuilder.toString());
                publicKeyPem = entityStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpResponse != null) {
                    HttpUtil.close(httpResponse);
                }
            }

            if (publicKeyPem != null) {
                try {
                    casRSAPublicKey = CertUtil.stringToPublicKey(publicKeyPem);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }
            }

        }

        Claims claims = null;
        if (casRSAPublicKey != null) {
            try {
                // Any parse failure, such as an expired token or one signed by another key, lands
                // in the catch below.
                claims = Jwts.parser().setSigningKey(casRSAPublicKey).parseClaimsJws(token).getBody();
            } catch (Exception e) {
                claims = null;
                // Clearing the key forces a refetch on the next call, in case the remote key has
                // changed.
                casRSAPublicKey = null;
            }
        }
        if (claims != null) {
            return claims;
        }

        // This fallback is used when no remote key exists or the remote key rejected the token.
        return jwtValidateUtil.getClaimsFromToken(token);
    }

    /**
     * Returns null when the claims cannot be read, the subject is missing, or the user no longer
     * exists.
     */
    private InfrasUser getInfrasUserFromToken(String token) {
        String username;
        try {
            final Claims claims = this.getClaimsFromToken(token);
            // If the claims come back null, getSubject throws NullPointerException, and the catch
            // turns that into no user.
            username = claims.getSubject();
        } catch (Exception e) {
            username = null;
        }
        if (username != null) {

            UserDetails userDetails;
            try {
                userDetails = userDetailsService.loadUserByUsername(username);
            } catch (UsernameNotFoundException e) {
                return null; // 用户已不存在，按未认证处理
            }
            // An InfrasUser from the service is returned as is, without the token's attributes.
            if (userDetails instanceof InfrasUser) {
                return (InfrasUser) userDetails;
            } else {
                // Authorities come from the loaded user, not from the token's ROLES claim.
                List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>(userDetails.getAuthorities());
                // This parses the token a second time through getClaimsFromToken, including any
                // key fetch.
                Map<String, Object> attributes = getAttributesFromToken(token);
                InfrasUser user = new InfrasUser(username, token, authorities, attributes);
                user.eraseCredentials();
                return user;
            }
        }
        return null;
    }

    private String getUsernameFromToken(String token) {
        String username;
        try {
            final Claims claims = this.getClaimsFromToken(token);
            username = claims.getSubject();
        } catch (Exception e) {
            username = null;
        }
        return username;
    }

    private List<GrantedAuthority> getAuthoritiesFromToken(String token) {
        List<GrantedAuthority> collAuthorities = new ArrayList<GrantedAuthority>();
        try {
            final Claims claims = this.getClaimsFromToken(token);
            // ROLES is read as a comma-separated string; for example, "ADMIN,USER" gives two
            // authorities. A missing claim makes split throw, and an empty list is returned.
            String roles = claims.get("ROLES", String.class);
            for (String role : roles.split(",")) {
                collAuthorities.add(new SimpleGrantedAuthority(role));
            }
        } catch (Exception e) {
            collAuthorities = new ArrayList<GrantedAuthority>();
        }
        return collAuthorities;
    }

    private Map<String, Object> getAttributesFromToken(String token) {
        Map<String, Object> mapAttributes = new HashMap<String, Object>();
        try {
            final Claims claims = this.getClaimsFromToken(token);
            for (String key : claims.keySet()) {
                if (key.startsWith("ATTR_")) {
                    // Only claims prefixed with ATTR_ are kept, under the rest of the name. For
                    // example, ATTR_dept becomes dept, since substring(5) drops exactly the
                    // five-character prefix. Any failure yields an empty map.
                    mapAttributes.put(key.substring(5), claims.get(key));
                }
            }
        } catch (Exception e) {
            mapAttributes = new HashMap<String, Object>();
        }
        return mapAttributes;
    }

}
