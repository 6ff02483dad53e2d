/*
 * A mutable bean that a JSON binder fills through its setters; any field absent from the body
 * stays null.
 */
package com.mirario.infras.security.reactive.jwt;

/**
 * POST /jwt/token/login 的 JSON 请求体
 */
public class LoginRequest {

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
