/*
 * Extends Spring Security's User with a map of extra attributes. It keeps the very map the caller
 * passed in, so later changes to that map show through getAttributes.
 */
package com.mirario.infras.security.core.userdetails;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * 带附加属性的用户
 */
public class InfrasUser extends User {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> attributes;

	public InfrasUser(String username, String password, Collection<? extends GrantedAuthority> authorities,
			Map<String, Object> attributes) {
		super(username, password, authorities);
		this.attributes = attributes;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
