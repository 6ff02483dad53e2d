/*
 * Serves the PEM public key held by JWTTokenUtil at GET /jwt/publicKey, so clients can check
 * tokens signed with the matching private key.
 */
package com.mirario.infras.security.reactive.jwt;

import com.mirario.infras.security.utils.JWTTokenUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class JWTKeyController {

    @Autowired
    private JWTTokenUtil jwtTokenUtil;

    @GetMapping("/jwt/publicKey")
    public String publicKey() {
        return jwtTokenUtil.getPublicKeyPem();
    }

}
