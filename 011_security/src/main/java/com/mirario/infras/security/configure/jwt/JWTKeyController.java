package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.utils.JWTTokenUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class JWTKeyController {

	@Autowired
	private JWTTokenUtil jwtTokenUtil;
	
	/**
	 * Returns the PEM public key; both /jwt chains let it through without authentication.
	 */
	@GetMapping(value="/jwt/publicKey")
    public String publicKey() {
    	return jwtTokenUtil.getPublicKeyPem();
	}

}
