package com.mirario.infras.security.configure.jwt;

import java.net.URLEncoder;

import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;

/**
 * 结束本地登录后转向 logoutSuccessUrl（/cas/logout），target_uri 为 redirect_uri?state=…，
 * CAS 登出完成后浏览器回到 redirect_uri
 */
public class JWTCasLogoutFilter extends LogoutFilter {

	public JWTCasLogoutFilter(String logoutSuccessUrl) {
		super((request, response, authentication) -> {
			String targetUri = request.getParameter("redirect_uri") + "?state=" + request.getParameter("state");
			new DefaultRedirectStrategy().sendRedirect(request, response,
					logoutSuccessUrl + "?target_uri=" + URLEncoder.encode(targetUri, "UTF-8"));
		}, new SecurityContextLogoutHandler());
	}
}
