/*
 * Serves GET /api/user and returns the current user taken from the request's Principal. It accepts
 * only an authenticated UsernamePasswordAuthenticationToken whose principal is a Spring Security
 * User. Every other case throws a RuntimeException carrying the message key
 * "exception.principal.not.correct".
 */
package com.mirario.infras.security.configure.jwt;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.User;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/user")
public class JWTApiUserController {
	private static final Logger logger = LoggerFactory.getLogger(JWTApiUserController.class);
	
	@RequestMapping(method = RequestMethod.GET)
	public @ResponseBody
	User current(Principal principal) {
		logger.debug("JWTApiUserController.current(Principal) is {}", principal);
		// A null Principal means no authentication reached this request. Any token type other than
		// UsernamePasswordAuthenticationToken is rejected before the cast on the next branch.
		if (principal == null
				|| !(principal instanceof UsernamePasswordAuthenticationToken)) {
			throw new RuntimeException("exception.principal.not.correct");
		} else {
            UsernamePasswordAuthenticationToken ut = (UsernamePasswordAuthenticationToken)principal;
            // An authenticated token can still hold a non-User principal, for example a plain
            // username string, so the principal's type is checked before the cast.
            if (!ut.isAuthenticated() || !(ut.getPrincipal() instanceof User)) {
    			throw new RuntimeException("exception.principal.not.correct");
            }
            return (User)ut.getPrincipal();
		}
	}
}
