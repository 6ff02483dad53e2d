/*
 * Handles unauthenticated requests by redirecting the browser to the single sign-on URL. The
 * request's own servlet path and query string are passed along as a URL-encoded target_uri
 * parameter. afterPropertiesSet is empty, so the bean needs no setup before commence is called.
 */
package com.mirario.infras.security.configure.jwt;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;

public class JWTCasAuthenticationEntryPoint implements AuthenticationEntryPoint, InitializingBean {

	private static final Logger logger = LoggerFactory.getLogger(JWTCasAuthenticationEntryPoint.class);

	/**
	 * Relative path; the redirect strategy prefixes it with the context path.
	 */
	private String ssoUrl = "/cas/sso";

	private final RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
	
	@Override
	public void afterPropertiesSet() throws Exception {
	}

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException authException) throws IOException, ServletException {

		String requestUrl = request.getRequestURL().toString();
		logger.debug("requestUrl is {}", requestUrl);
		String requestUri = request.getRequestURI();
		logger.debug("requestUri is {}", requestUri);
		String servletPath =request.getServletPath();
		logger.debug("servletPath is {}", servletPath);
		String queryString = request.getQueryString();
		logger.debug("queryString is {}", queryString);
		
		// The context path and path info are not included; for example, servletPath "/jwt/token"
		// with query "a=1" gives "/jwt/token?a=1".
		String targetUri = queryString == null ? servletPath : servletPath+"?"+queryString;
		// Encoding makes "/", "?" and "=" safe inside one parameter, giving
		// "/cas/sso?target_uri=%2Fjwt%2Ftoken%3Fa%3D1".
		String redirectUrl = ssoUrl+"?target_uri="+URLEncoder.encode(targetUri, "UTF-8");
		logger.debug("redirectUrl is {}", redirectUrl);
		// DefaultRedirectStrategy prepends request.getContextPath() to this relative URL and then
		// sends a 302 redirect.
		redirectStrategy.sendRedirect(request, response, redirectUrl);
		
	}

}
