/*
 * Browser endpoints that issue, expire and refresh tokens, then redirect back to a caller-supplied
 * redirect_uri carrying the caller's state value. Redirects are made only when
 * CasProperties.isAllowedRedirect accepts the URI; otherwise, and on any exception, the
 * "jwt/error" view is rendered. Tokens come from JWTTokenUtil. In cas mode an existing "idToken"
 * attribute is reused instead. The claims written (sub, comma-joined ROLES and ATTR_-prefixed
 * attributes) match what JWTAuthenticationTokenFilter reads back.
 */
package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.authentication.converter.InfrasUserConverter;
import com.mirario.infras.security.configure.cas.CasProperties;
import com.mirario.infras.security.utils.JWTTokenUtil;
import com.mirario.infras.security.core.userdetails.InfrasUser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class JWTCasController {
    private static final Logger logger = LoggerFactory.getLogger(JWTCasController.class);

    /**
     * jwt|cas
     */
	@Value("${infras.security.jwt.token.generate.type:jwt}")
    protected String generateType;
	
    @Autowired
    protected JWTTokenUtil jwtTokenUtil;
    
    @Autowired
    protected InfrasUserConverter infrasUserConverter;

    /**
     * redirect_uri 只能是本应用或 allowedRedirectUrls 之下的地址，否则返回 jwt/error
     */
    @Autowired
    protected CasProperties casProperties;
    
    @GetMapping(value={
    		"/jwt/cas/login",
    		})
    public String getToken(
    		@RequestParam(name="redirect_uri") String redirect_uri,
    		@RequestParam(name="state") String state
    		) throws AuthenticationException {
    	// Every failure, including a missing user and URL-encoding errors, is caught below and
    	// rendered as "jwt/error".
    	try {
    		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        	
    		// Converts whatever authentication the context holds; a null result means no usable
    		// user for this request.
    		InfrasUser infrasUser = infrasUserConverter.convert(authentication);
    		if (infrasUser == null) {
    			throw new Exception("authentication error");
    		}
    		
    		String token = generateToken(infrasUser);
    		
        	if (redirect_uri != null && redirect_uri.length() > 0 && casProperties.isAllowedRedirect(redirect_uri)) {
        		if (redirect_uri.indexOf("?") > 0) {
        			redirect_uri += "&state=" + URLEncoder.encode(state, "UTF-8");
        		}
        		else {
        			redirect_uri += "?state=" + URLEncoder.encode(state, "UTF-8");
        		}
            	// The state was just appended, so the token always follows as "&token=".
            	redirect_uri = "redirect:" + redirect_uri + "&token=" + token;
            	return redirect_uri;
        	}
        	else {
        		return "jwt/error";
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    		return "jwt/error";
    	}
    }
    
    protected String generateToken(InfrasUser userDetails) {
		// In cas mode the CAS id token stored in the user's attributes is handed out directly, and
		// no claims are built.
		if ("cas".equals(generateType) && userDetails.getAttributes().containsKey("idToken")) {
			// generateType 为 cas 时，使用 idToken(apereo cas)
			return (String) userDetails.getAttributes().get("idToken");
		}
		
		Map<String, Object> claims = new HashMap<String, Object>();
		claims.put("sub", userDetails.getUsername());
		// Joins authorities with commas: ROLE_A and ROLE_B give "ROLE_A,ROLE_B", and no
		// authorities give "".
		String roles = "";
		for (GrantedAuthority ga : userDetails.getAuthorities()) {
			String role = ga.getAuthority();
			roles += (roles.length() > 0 ? "," : "") + role;
		}
		claims.put("ROLES", roles);
		
		for (String key : userDetails.getAttributes().keySet()) {
			// The "ATTR_" prefix keeps attributes apart from the standard claims; the filter
			// strips it again when reading.
			claims.put("ATTR_" + key, userDetails.getAttributes().get(key));
		}
		
		return jwtTokenUtil.generateToken(claims);
	}

    @GetMapping(value={
    		"/jwt/cas/logout",
    		})
    public String expireToken(
    		@RequestParam(name="redirect_uri") String redirect_uri,
    		@RequestParam(name="state") String state,
    		@RequestParam(name="token", required=false) String token,
    		HttpServletRequest request,
    		HttpServletResponse response
    		) throws AuthenticationException {
    	try {
    		if (token != null) {
    			// Expiry runs only when a token is passed. The context is cleared either way.
    			jwtTokenUtil.expireToken(token);
    		}
        	SecurityContextHolder.getContext().setAuthentication(null);
        	SecurityContextHolder.clearContext();

        	if (redirect_uri != null && redirect_uri.length() > 0 && casProperties.isAllowedRedirect(redirect_uri)) {
            	// Picks "&" or "?" by the same index-above-0 rule as getToken, and appends only
            	// the state.
            	redirect_uri = "redirect:" + redirect_uri + (redirect_uri.indexOf("?") > 0 ? "&" : "?") + "state=" + URLEncoder.encode(state, "UTF-8");
            	return redirect_uri;
        	}
        	else {
        		return "jwt/error";
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    		return "jwt/error";
    	}
    }
    
    @GetMapping(value={
    		"/jwt/cas/refreshToken",
    		})
    public String refreshToken(
    		@RequestParam(name="redirect_uri") String redirect_uri,
    		@RequestParam(name="state") String state,
    		@RequestParam(name="token") String token,
    		HttpServletRequest request,
    		HttpServletResponse response
    		) throws AuthenticationException {
    	try {
    		// An exception from refreshing goes straight to the catch, so no redirect happens
    		// without a new token.
    		String jwtToken = jwtTokenUtil.refreshToken(token);

        	if (redirect_uri != null && redirect_uri.length() > 0 && casProperties.isAllowedRedirect(redirect_uri)) {
            	redirect_uri = "redirect:" + redirect_uri + (redirect_uri.indexOf("?") > 0 ? "&" : "?") + "state=" + URLEncoder.encode(state, "UTF-8") + "&token=" + jwtToken;
            	return redirect_uri;
        	}
        	else {
        		return "jwt/error";
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    		return "jwt/error";
    	}
    }
}
