/*
 * Serves GET /api/user by returning the user behind an OAuth2 access token. The principal must be
 * an authenticated OAuth2Authentication whose user authentication is also authenticated and holds
 * a Spring Security User. Any other principal, including a null one or a token with no user behind
 * it, ends in a RuntimeException.
 */
package com.mirario.infras.security.configure.oauth2;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/user"})
public class OAuth2ApiUserController {

    private static final Logger logger = LoggerFactory.getLogger(OAuth2ApiUserController.class);

    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    org.springframework.security.core.userdetails.User current(Principal principal) {
        logger.debug("OAuth2ApiUserController.current(Principal) is {}", principal);
        // Both inner checks are needed: an OAuth2 authentication can carry no user authentication
        // at all, and the user's principal may be a type other than User.
        if (principal != null && principal instanceof OAuth2Authentication){
            OAuth2Authentication oauth2Authentication = (OAuth2Authentication) principal;
            if (oauth2Authentication.isAuthenticated()
                    && oauth2Authentication.getUserAuthentication() != null) {
                Authentication userAuthentication = oauth2Authentication.getUserAuthentication();
                if (userAuthentication.isAuthenticated()
                        && userAuthentication.getPrincipal() instanceof org.springframework.security.core.userdetails.User){
                    return (org.springframework.security.core.userdetails.User) userAuthentication.getPrincipal();
                }
            }
        }
        // Every failed check ends here with the same message, so a caller cannot tell which
        // condition failed.
        throw new RuntimeException("exception.principal.not.correct");
    }

}
