/*
 * Completes a logout in two passes. A request without state sends the browser to the CAS logout
 * URL, with a service URL pointing back here that carries the target_uri and state=logout. The
 * returning request has state set and is redirected to target_uri if casProperties allows it, or
 * otherwise to the application root. logoutUrl and service are fixed at construction.
 */
package com.mirario.infras.security.configure.cas;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

public class CasLogoutSuccessHandler implements LogoutSuccessHandler {

	private static final Logger logger = LoggerFactory.getLogger(CasLogoutSuccessHandler.class);

	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

	private String logoutUrl;
	private String service;

	private CasProperties casProperties;
	
	public CasLogoutSuccessHandler(String logoutUrl, String service) {
		this.logoutUrl = logoutUrl;
		this.service = service;
	}

	public void setCasProperties(CasProperties casProperties) {
		this.casProperties = casProperties;
	}
	
	@Override
	public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws IOException, ServletException {
		// Any non-empty state, not only logout, selects the return branch.
		String state = request.getParameter("state");
		
		if (state == null || state.isEmpty()) { //请求
			state = "logout";
			String target_uri = request.getParameter("target_uri");
			logger.debug("target_uri is {}", target_uri);
			
			// 没有 target_uri 时回到本应用的根路径
			String serviceUrl = service + "?target_uri=" + URLEncoder.encode(target_uri == null ? "/" : target_uri, "UTF-8") + "&state=" + state; 
			logger.debug("serviceUrl is {}", serviceUrl);
			
			// The whole serviceUrl is encoded again so that its own ? and & stay inside the
			// service parameter; with target_uri /home, the service value carries
			// target_uri=%2Fhome&state=logout in encoded form.
			String redirectUrl = logoutUrl + "?service=" + URLEncoder.encode(serviceUrl, "UTF-8");
			logger.debug("redirectUrl is {}", redirectUrl);
			
			redirectStrategy.sendRedirect(request, response, redirectUrl);
		} else { //回复
			// This branch reads casProperties, so setCasProperties must have been called before a
			// returning request arrives.
			String target_uri = request.getParameter("target_uri");
			logger.debug("target_uri is {}", target_uri);
			
			// 不转向本应用与 allowedRedirectUrls 之外的地址
			redirectStrategy.sendRedirect(request, response,
					target_uri != null && casProperties.isAllowedRedirect(target_uri) ? target_uri : "/");
		}
		
	}

}
