/*
 * Clears the security context through SecurityContextLogoutHandler, then the success lambda builds
 * the CAS logout redirect. It first appends the encoded state to redirect_uri, then encodes that
 * whole result again as target_uri.
 */
package com.mirario.infras.security.configure.jwt;

import java.net.URLEncoder;

import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;

/**
 * 结束本地登录后转向 logoutSuccessUrl（/cas/logout），target_uri 为 redirect_uri 加上 state 参数，
 * CAS 登出完成后浏览器回到 redirect_uri（只限本应用与 allowedRedirectUrls 之下的地址）
 */
public class JWTCasLogoutFilter extends LogoutFilter {

	public JWTCasLogoutFilter(String logoutSuccessUrl) {
		super((request, response, authentication) -> {
			String redirectUri = String.valueOf(request.getParameter("redirect_uri"));
			String state = String.valueOf(request.getParameter("state"));
			// String.valueOf turns a missing parameter into the text null. Only a question mark
			// past index 0 counts, so /home gives /home?state=... and /home?a=1 gives
			// /home?a=1&state=....
			String targetUri = redirectUri + (redirectUri.indexOf("?") > 0 ? "&" : "?") + "state=" + URLEncoder.encode(state, "UTF-8");
			new DefaultRedirectStrategy().sendRedirect(request, response,
					logoutSuccessUrl + "?target_uri=" + URLEncoder.encode(targetUri, "UTF-8"));
		}, new SecurityContextLogoutHandler());
	}
}
