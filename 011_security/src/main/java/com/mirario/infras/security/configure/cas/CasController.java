/*
 * Turns the target_uri query parameter into a Spring MVC redirect view name and leaves the
 * decision to CasProperties.isAllowedRedirect.
 */
package com.mirario.infras.security.configure.cas;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * CAS 登录后回到 target_uri（只限本应用与 allowedRedirectUrls 之下的地址，否则回到根路径）；CAS 安全链只在登录后放行 /cas/sso
 */
@Controller
public class CasController {

	@Autowired
	private CasProperties casProperties;

	@GetMapping("/cas/sso")
	public String sso(@RequestParam(name = "target_uri") String target_uri) {
		// The parameter is required, so a request without target_uri fails with 400 before this
		// runs. Any value the check refuses, including one that does not parse, yields redirect:/.
		return "redirect:" + (casProperties.isAllowedRedirect(target_uri) ? target_uri : "/");
	}
}
