package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.utils.JWTTokenUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * Issues, refreshes and expires JWTs. Each endpoint returns the bare token or status string as the
 * response body.
 */
@RestController
public class JWTTokenController {

    private static final Logger logger = LoggerFactory.getLogger(JWTTokenController.class);

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private UserDetailsService userDetailsService;

    @Autowired
    private JWTTokenUtil jwtTokenUtil;

    /**
     * Matches only when both username and password request parameters are present. Otherwise this
     * mapping is not selected.
     */
    @PostMapping(
            value = "/jwt/token/login",
            params = {
                    "username",
                    "password"
            }
    )
    public String createToken(String username, String password) throws AuthenticationException {
        // 用户名 密码认证
        UsernamePasswordAuthenticationToken upToken = new UsernamePasswordAuthenticationToken(username, password);
        // 认证
        Authentication authentication = authenticationManager.authenticate(upToken);
        // 认证成功后保存 认证信息
        SecurityContextHolder.getContext().setAuthentication(authentication);
        // 认证成功后返回的 UserDetails
        UserDetails userDetails = null;
        // Some providers put a plain name, not a UserDetails, in the principal. In that case the
        // user is loaded again by the submitted username.
        if (authentication.isAuthenticated() && authentication.getPrincipal() instanceof UserDetails) {
            userDetails = (UserDetails) authentication.getPrincipal();
        } else {
            userDetails = this.userDetailsService.loadUserByUsername(username);
        }
        // 根据 userDetails 信息生成 token
        return jwtTokenUtil.generateToken(userDetails);
    }

    @GetMapping("/jwt/token/refreshToken")
    public String refreshToken(@RequestHeader("Authorization") String authorization) throws AuthenticationException {
        //Bearer token (with the 'Bearer ' prefix)
        // The header must start with "Bearer ". The first 7 characters are dropped without
        // checking: "Bearer abc.def" gives "abc.def". A header shorter than 7 characters gives an
        // empty token, which counts as expired.
        String token = authorization.substring(Math.min("Bearer ".length(), authorization.length()));
        // Only a token that has not yet expired can be refreshed. An expired one yields the
        // literal "error" with a normal response status.
        if(!jwtTokenUtil.isTokenExpired(token)){
            return jwtTokenUtil.refreshToken(token);
        }else {
            return "error";
        }
    }

    @GetMapping("/jwt/token/logout")
    public String expireToken(@RequestHeader("Authorization") String authorization) throws AuthenticationException {
        //Bearer token (with the 'Bearer ' prefix)
        // Same prefix rule as refreshToken. "success" is returned whatever expireToken does with
        // the token.
        String token = authorization.substring(Math.min("Bearer ".length(), authorization.length()));
        jwtTokenUtil.expireToken(token);
        return "success";
    }

}
