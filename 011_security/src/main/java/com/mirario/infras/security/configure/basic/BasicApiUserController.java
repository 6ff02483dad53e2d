/*
 * Serves GET /api/user by returning the Spring Security User carried by the current request's
 * principal, which Spring MVC passes in as a Principal argument. Any principal other than an
 * authenticated UsernamePasswordAuthenticationToken wrapping a User ends in a RuntimeException.
 */
package com.mirario.infras.security.configure.basic;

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
public class BasicApiUserController {

  private static final Logger logger = LoggerFactory
      .getLogger(BasicApiUserController.class);
  
  @RequestMapping(method = RequestMethod.GET)
  @ResponseBody
  public User current(Principal principal) {
    logger.debug("BasicApiUserController.current(Principal) is {}", principal);
    // A missing principal, or one of another token type, fails here with the message key that the
    // second check also uses.
    if (null == principal || !(principal instanceof UsernamePasswordAuthenticationToken)) {
      throw new RuntimeException("exception.principal.not.correct");
    } else {
      final UsernamePasswordAuthenticationToken token = (UsernamePasswordAuthenticationToken)principal;
      // This also rejects a token whose principal is only a name string rather than a User object.
      if (!token.isAuthenticated() || !(token.getPrincipal() instanceof User)) {
        throw new RuntimeException("exception.principal.not.correct");
      }
      // The cast holds because the line above checked the type; @ResponseBody writes the User as
      // the response body.
      return (User)token.getPrincipal();
    }
  }

}
