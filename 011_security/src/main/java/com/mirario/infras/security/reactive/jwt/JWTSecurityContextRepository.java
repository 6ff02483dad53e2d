/*
 * Rebuilds a reactive SecurityContext from a JWT on every request, since save stores nothing and
 * no state is kept between requests. load takes the token from the "token" query parameter, or
 * else from the Authorization header after a configurable prefix. It then parses the claims with
 * JWTTokenUtil and turns the subject, the ROLES claim and the "ATTR_" claims into an InfrasUser
 * wrapped in a JwtAuthenticationToken. Any request without a usable token or subject yields an
 * empty Mono, and the filter chain's authorization rules then decide whether the request may pass.
 */
package com.mirario.infras.security.reactive.jwt;

import com.mirario.infras.security.authentication.JwtAuthenticationToken;
import com.mirario.infras.security.core.userdetails.InfrasUser;
import com.mirario.infras.security.utils.JWTTokenUtil;

import io.jsonwebtoken.Claims;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class JWTSecurityContextRepository implements ServerSecurityContextRepository {

	private static final Logger logger = LoggerFactory.getLogger(JWTSecurityContextRepository.class);

	/**
	 * The value defaults to "Bearer" when the property is unset; load compares it without regard
	 * to case.
	 */
	@Value("${infras.security.jwt.token.authorization.prefix:Bearer}")
	private String authorizationPrefix;

	private JWTTokenUtil jwtTokenUtil;

	@Autowired
	public JWTSecurityContextRepository(JWTTokenUtil jwtTokenUtil) {
		this.jwtTokenUtil = jwtTokenUtil;
	}

	/**
	 * Saving is a no-op, so each request must carry its own token.
	 */
	@Override
	public Mono<Void> save(ServerWebExchange exchange, SecurityContext context) {
		return Mono.empty();
	}

	@Override
	public Mono<SecurityContext> load(ServerWebExchange exchange) {
		ServerHttpRequest request = exchange.getRequest();

		String authToken = null;

		// Parse token from query parameter
		String authParamter = request.getQueryParams().getFirst("token");
		logger.debug("authParamter is [{}]", authParamter);

		// The query parameter takes priority over the header. For example, "?token=abc" with an
		// Authorization header present uses "abc". An empty "?token=" counts as absent and falls
		// through to the header.
		if (null != authParamter && !authParamter.isEmpty()) {
			authToken = authParamter;
		}

		// Parse token from header
		if (null == authToken) {
			String authHeader = request.getHeaders().getFirst("Authorization");
			logger.debug("authHeader is [{}]", authHeader);

			// The prefix match ignores case. With the default prefix, "Bearer abc" gives
			// substring(7) = "abc"; the +1 skips one separator character after the prefix. The
			// prefix alone gives no token.
			if (null != authHeader && authHeader.toLowerCase().startsWith(authorizationPrefix.toLowerCase())
					&& authHeader.length() > authorizationPrefix.length()) {
				authToken = authHeader.substring(authorizationPrefix.length() + 1);
			}
		}

		logger.debug("authToken is [{}]", authToken);

		// An empty token, such as "Bearer " with nothing after the separator, ends here the same
		// way as no token at all.
		if (null == authToken || authToken.isEmpty()) {
			return Mono.empty();
		}

		Claims claims = jwtTokenUtil.getClaimsFromToken(authToken);
		String username = getUsernameFromToken(claims);

		// A token with no subject, or one whose subject could not be read, produces no context.
		if (null != username) {
			List<GrantedAuthority> authorities = getAuthoritiesFromToken(claims);
			Map<String, Object> attributes = getAttributesFromToken(claims);

			// The user's id comes from the standard JWT id claim. Credentials are erased at once
			// because the user object is built only from claims.
			InfrasUser user = new InfrasUser(username, claims.getId(), authorities, attributes);
			user.eraseCredentials();
			
			// The raw token string is kept as the credentials, next to the authorities, the
			// attributes and a full copy of all claims.
			Authentication authentication = new JwtAuthenticationToken(user, authToken, authorities, attributes,
					convertMapFromToken(claims));
			
			return Mono.justOrEmpty(new SecurityContextImpl(authentication));
		}

		return Mono.empty();
	}

	private String getUsernameFromToken(Claims claims) {
		String username;
		// Any failure reading the subject becomes null, which load turns into an empty result
		// rather than an error.
		try {
			username = claims.getSubject();
		} catch (Exception e) {
			username = null;
		}
		return username;
	}

	/**
	 * This copies the claims into a new map, so later changes to the map leave the Claims object
	 * untouched. It is protected so that subclasses can reshape the claim map.
	 */
	protected Map<String, Object> convertMapFromToken(Claims claims) {
		return new HashMap<>(claims);
	}

	private List<GrantedAuthority> getAuthoritiesFromToken(Claims claims) {
		List<GrantedAuthority> collAuthorities = new ArrayList<>();
		try {
			// ROLES must be a comma-separated string: "ADMIN,USER" gives two authorities. Nothing
			// is trimmed, so "ADMIN, USER" gives " USER" with a leading space. A missing claim
			// makes roles null, the split throws, and the catch returns an empty list. Any failure
			// discards roles already added.
			String roles = claims.get("ROLES", String.class);
			for (String role : roles.split(",")) {
				collAuthorities.add(new SimpleGrantedAuthority(role));
			}
		} catch (Exception e) {
			collAuthorities = new ArrayList<>();
		}
		return collAuthorities;
	}

	private Map<String, Object> getAttributesFromToken(Claims claims) {
		Map<String, Object> mapAttributes = new HashMap<>();
		try {
			// For example, the claim "ATTR_dept" becomes the attribute "dept", because
			// substring(5) drops the five characters of "ATTR_". If any read fails, the whole map
			// is reset to empty.
			for (String key : claims.keySet()) {
				// claims prefixed with "ATTR_" become user attributes, without the prefix
				if (key.startsWith("ATTR_")) {
					mapAttributes.put(key.substring(5),
							claims.get(key));
				}
			}
		} catch (Exception e) {
			mapAttributes = new HashMap<>();
		}
		return mapAttributes;
	}

}
