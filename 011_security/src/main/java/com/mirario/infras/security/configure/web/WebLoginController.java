/*
 * Serves the /web/login views: GET renders the login template, and the error route renders the
 * same template with a loginError flag for the page to show.
 */
package com.mirario.infras.security.configure.web;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class WebLoginController {

    @RequestMapping("/web/login")
    public String login() {
        return "web/login";
    }

    /**
     * A POST that reaches this controller is redirected to /web/login-error, which shows the login
     * form with the error flag set.
     */
    @RequestMapping(value = "/web/login", method = RequestMethod.POST)
    public String postLogin() {
        return "redirect:/web/login-error";
    }

    @RequestMapping("/web/login-error")
    public String loginError(Model model) {
        model.addAttribute("loginError", true);
        return "web/login";
    }

}
