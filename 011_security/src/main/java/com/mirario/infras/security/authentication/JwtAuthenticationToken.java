/*
 * An authenticated Spring Security token built from a JWT that also carries two maps, attributes
 * and claims. The maps are stored as passed, without copying.
 */
package com.mirario.infras.security.authentication;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * 由 JWT 建立的已认证令牌，credentials 为 token
 */
public class JwtAuthenticationToken extends UsernamePasswordAuthenticationToken {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> attributes;

	private final Map<String, Object> claims;

	public JwtAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities, Map<String, Object> attributes) {
		// Leaves claims null.
		this(principal, credentials, authorities, attributes, null);
	}

	public JwtAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities, Map<String, Object> attributes,
			Map<String, Object> claims) {
		// The three-argument parent constructor, which takes authorities, marks the token as
		// authenticated.
		super(principal, credentials, authorities);
		this.attributes = attributes;
		this.claims = claims;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Map<String, Object> getClaims() {
		return claims;
	}
}
