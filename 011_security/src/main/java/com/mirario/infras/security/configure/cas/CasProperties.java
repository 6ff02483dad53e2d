package com.mirario.infras.security.configure.cas;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * infras.security.cas.*：CAS 服务器地址，以及本应用的地址与 CAS 登录、登出路径（位于 /cas/** 之下）
 */
@ConfigurationProperties(prefix = "infras.security.cas")
public class CasProperties {

	private String casServerUrl;

	private String appServerUrl;

	private String appLoginUrl = "/cas/login";

	private String appLogoutUrl = "/cas/logout";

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
}
