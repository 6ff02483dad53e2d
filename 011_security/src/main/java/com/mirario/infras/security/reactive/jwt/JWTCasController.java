/*
 * Issues, expires and refreshes JWTs for browser clients and sends the result back to a caller's
 * redirect_uri with the caller's state value echoed. Login takes the principal already stored in
 * SecurityContextHolder, so authentication must have happened earlier in the request. Logout and
 * refresh act on a token passed as a query parameter. Each endpoint redirects only when
 * casProperties accepts the target, and every other outcome, including exceptions, renders the
 * jwt/error view.
 */
package com.mirario.infras.security.reactive.jwt;

import com.mirario.infras.security.configure.cas.CasProperties;
import com.mirario.infras.security.utils.JWTTokenUtil;

import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class JWTCasController {

    private final static Logger logger = LoggerFactory.getLogger(JWTCasController.class);

    @Autowired
    private JWTTokenUtil jwtTokenUtil;

    /**
     * redirect_uri 只能是本应用或 allowedRedirectUrls 之下的地址；没有 CAS 配置时只能是本应用的路径
     */
    @Autowired(required = false)
    private CasProperties casProperties = new CasProperties();

    /**
     * Reachable only when both redirect_uri and state are present, because of the params
     * condition.
     */
    @GetMapping(value = "/jwt/cas/login", params = { "redirect_uri", "state" })
    public String getToken(String redirect_uri, String state) throws AuthenticationException {
        //@formatter:off
        try {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

            // A missing or unauthenticated context yields the error view rather than an exception.
            if (authentication == null || !authentication.isAuthenticated()) {
                // jwt/error
                return "jwt/error";
            }

            // Only UserDetails principals can be turned into a token; a principal of any other
            // type, such as a plain String, goes to the error view.
            if (!(authentication.getPrincipal() instanceof UserDetails)) {
                // jwt/error
                return "jwt/error";
            }

            UserDetails userDetails = (UserDetails) authentication.getPrincipal();

            String jwtToken = jwtTokenUtil.generateToken(userDetails);

            if (redirect_uri != null && redirect_uri.length() > 0 && casProperties.isAllowedRedirect(redirect_uri)) {
                // redirect to url
                return "redirect:" + redirect_uri + (redirect_uri.indexOf("?") > 0 ? "&" : "?") + "state=" + URLEncoder.encode(state, "UTF-8") + "&token=" + jwtToken;
            } else {
                // jwt/error
                return "jwt/error";
            }

        } catch (Exception e) {
            // Any exception, such as a token-generation or encoding failure, is printed and falls
            // through to the error view below.
            e.printStackTrace();
        }

        // jwt/error
        return "jwt/error";
        //@formatter:on
    }

    @GetMapping(value = "/jwt/cas/logout", params = { "redirect_uri", "state", "token" })
    public String expireToken(String redirect_uri, String state, String token) throws AuthenticationException {
        //@formatter:off
        try {
            // The token is expired before redirect_uri is checked, so it is invalidated even when
            // the redirect is rejected.
            jwtTokenUtil.expireToken(token);
            
            if (redirect_uri != null && redirect_uri.length() > 0 && casProperties.isAllowedRedirect(redirect_uri)) {
                // redirect to url
                return "redirect:" + redirect_uri + (redirect_uri.indexOf("?") > 0 ? "&" : "?") + "state=" + URLEncoder.encode(state, "UTF-8");
            } else {
                // jwt/error
                return "jwt/error";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // jwt/error
        return "jwt/error";
        //@formatter:on
    }

    @GetMapping(value = "/jwt/cas/refreshToken", params = { "redirect_uri", "state", "token" })
    public String refreshToken(String redirect_uri, String state, String token) throws AuthenticationException {
        //@formatter:off
        try {
            // The new token is created before the redirect check; if refreshing throws, the catch
            // leads to the error view.
            String jwtToken = jwtTokenUtil.refreshToken(token);
            
            if (redirect_uri != null && redirect_uri.length() > 0 && casProperties.isAllowedRedirect(redirect_uri)) {
                // redirect to url
                return "redirect:" + redirect_uri + (redirect_uri.indexOf("?") > 0 ? "&" : "?") + "state=" + URLEncoder.encode(state, "UTF-8") + "&token=" + jwtToken;
            } else {
                // jwt/error
                return "jwt/error";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // jwt/error
        return "jwt/error";
        //@formatter:on
    }

}
