/*
 * Runs the AbstractSecurityInterceptor cycle around the rest of the filter chain. beforeInvocation
 * looks up the request's attributes, authenticates, asks the AccessDecisionManager and throws on
 * denial. The chain then runs, and finallyInvocation restores any replaced context. The metadata
 * source, the access decision manager and the authentication manager must all be set before the
 * bean is initialized.
 */
package com.mirario.infras.security.web.access.intercept;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.security.access.SecurityMetadataSource;
import org.springframework.security.access.intercept.AbstractSecurityInterceptor;
import org.springframework.security.access.intercept.InterceptorStatusToken;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;

/**
 * 放在各安全链的 FilterSecurityInterceptor 之前，按应用设置的 FilterInvocationSecurityMetadataSource 与
 * AccessDecisionManager 决定访问；不标记请求，链自身的 FilterSecurityInterceptor 仍会执行其规则。
 */
public class InfrasFilterSecurityInterceptor extends AbstractSecurityInterceptor implements Filter {

	private FilterInvocationSecurityMetadataSource securityMetadataSource;

	public void setSecurityMetadataSource(FilterInvocationSecurityMetadataSource securityMetadataSource) {
		this.securityMetadataSource = securityMetadataSource;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		FilterInvocation filterInvocation = new FilterInvocation(request, response, chain);
		// Returns null for a request that matches no attributes, and such a request passes
		// unchecked unless public invocations are rejected.
		InterceptorStatusToken token = super.beforeInvocation(filterInvocation);
		try {
			chain.doFilter(request, response);
		} finally {
			// Sits in finally so a run-as context is restored even when a later filter throws;
			// afterInvocation is skipped in that case.
			super.finallyInvocation(token);
		}
		super.afterInvocation(token, null);
	}

	@Override
	public Class<?> getSecureObjectClass() {
		// Checked at startup against the metadata source, which must support FilterInvocation.
		return FilterInvocation.class;
	}

	@Override
	public SecurityMetadataSource obtainSecurityMetadataSource() {
		return this.securityMetadataSource;
	}
}
