/*
 * Serves the view named oauth/login as the login page. A POST to /oauth/login that reaches this
 * controller is redirected to /oauth/login-error, which renders the same view with the loginError
 * flag set.
 */
package com.mirario.infras.security.configure.oauth2;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class OAuth2LoginController {

    @RequestMapping(value = {"/oauth/login"})
    public String oauth2Login() {
        return "oauth/login";
    }

    @RequestMapping(value = {"/oauth/login"}, method = RequestMethod.POST)
    public String oauth2LoginPost() {
        return "redirect:/oauth/login-error";
    }

    @RequestMapping(value = {"/oauth/login-error"})
    public String oauth2LoginError(Model model) {
        model.addAttribute("loginError", true);
        return "oauth/login";
    }

}
