/*
 * Turns the current Authentication into an InfrasUser. For a CAS token a new user is built from
 * the user details' name and authorities, the credentials as a string and a copy of the CAS
 * principal's attributes; any other token whose principal is already an InfrasUser returns that
 * principal. All other cases give null.
 */
package com.mirario.infras.security.authentication.converter;

import com.mirario.infras.security.core.userdetails.InfrasUser;

import java.util.HashMap;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * 将当前认证转为 InfrasUser：CAS 登录后取用户详情的名称、权限与 CAS 断言的属性；其他 InfrasUser 主体原样返回
 */
public class InfrasUserConverter {

	public InfrasUser convert(Authentication authentication) {
		// A null or unauthenticated authentication gives null before any type check.
		if (authentication == null || !authentication.isAuthenticated()) {
			return null;
		}
		if (authentication instanceof CasAuthenticationToken) {
			CasAuthenticationToken casToken = (CasAuthenticationToken) authentication;
			// String.valueOf turns null credentials into "null"; the attribute map is copied, so
			// later changes to the CAS assertion do not reach the user.
			InfrasUser user = new InfrasUser(casToken.getUserDetails().getUsername(),
					String.valueOf(casToken.getCredentials()), casToken.getUserDetails().getAuthorities(),
					new HashMap<>(casToken.getAssertion().getPrincipal().getAttributes()));
			user.eraseCredentials();
			return user;
		}
		if (authentication.getPrincipal() instanceof InfrasUser) {
			return (InfrasUser) authentication.getPrincipal();
		}
		return null;
	}
}
