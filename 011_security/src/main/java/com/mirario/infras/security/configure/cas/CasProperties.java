/*
 * Binds the infras.security.cas.* settings and judges redirect targets for the CAS flows.
 * isAllowedRedirect parses the candidate as a java.net.URI and accepts a rooted path outright. Any
 * other candidate must match the scheme, the authority and the path prefix of one allowed URL or
 * of appServerUrl.
 */
package com.mirario.infras.security.configure.cas;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * infras.security.cas.*：CAS 服务器地址，以及本应用的地址与 CAS 登录、登出路径（位于 /cas/** 之下），
 * 登录、登出后可转向的其他地址
 */
@ConfigurationProperties(prefix = "infras.security.cas")
public class CasProperties {

	private String casServerUrl;

	private String appServerUrl;

	private String appLoginUrl = "/cas/login";

	private String appLogoutUrl = "/cas/logout";

	/**
	 * Empty by default, which leaves only rooted paths and addresses under appServerUrl.
	 */
	private List<String> allowedRedirectUrls = new ArrayList<>();

	public String getCasServerUrl() {
		return casServerUrl;
	}

	public void setCasServerUrl(String casServerUrl) {
		this.casServerUrl = casServerUrl;
	}

	public String getAppServerUrl() {
		return appServerUrl;
	}

	public void setAppServerUrl(String appServerUrl) {
		this.appServerUrl = appServerUrl;
	}

	public String getAppLoginUrl() {
		return appLoginUrl;
	}

	public void setAppLoginUrl(String appLoginUrl) {
		this.appLoginUrl = appLoginUrl;
	}

	public String getAppLogoutUrl() {
		return appLogoutUrl;
	}

	public void setAppLogoutUrl(String appLogoutUrl) {
		this.appLogoutUrl = appLogoutUrl;
	}

	public List<String> getAllowedRedirectUrls() {
		return allowedRedirectUrls;
	}

	public void setAllowedRedirectUrls(List<String> allowedRedirectUrls) {
		this.allowedRedirectUrls = allowedRedirectUrls;
	}

	/**
	 * 只转向本应用的路径（以 / 开头），或 appServerUrl、allowedRedirectUrls 之下的地址（协议、主机与端口相同，路径以其路径开头）
	 */
	public boolean isAllowedRedirect(String url) {
		try {
			URI uri = new URI(url);
			// No scheme and no authority means a bare path: /orders passes, orders fails, and
			// anything starting with // fails.
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				return url.startsWith("/") && !url.startsWith("//");
			}
			// An absolute URL that lacks a scheme, an authority or a path cannot be compared, so
			// it is refused.
			if (uri.getScheme() == null || uri.getRawAuthority() == null || uri.getRawPath() == null) {
				return false;
			}
			// Copied so that adding appServerUrl never grows the configured list from one call to
			// the next.
			List<String> allowed = new ArrayList<>(allowedRedirectUrls);
			if (appServerUrl != null) {
				allowed.add(appServerUrl);
			}
			for (String allowedUrl : allowed) {
				URI base = new URI(allowedUrl);
				// Query and fragment lie outside the raw path, so they play no part in the match.
				// For an entry with path /app, a URL with the same scheme and host:port and path
				// /app/orders passes and /shop fails. An entry with no path accepts any path on
				// its host.
				if (uri.getScheme().equalsIgnoreCase(base.getScheme())
						&& uri.getRawAuthority().equalsIgnoreCase(base.getRawAuthority())
						&& uri.getRawPath().startsWith(base.getRawPath())) {
					return true;
				}
			}
		} catch (URISyntaxException e) {
			// A malformed candidate or allowed entry ends the whole check with false, even if a
			// later entry would have matched.
			return false;
		}
		return false;
	}
}
