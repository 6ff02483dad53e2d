package com.mirario.infras.security.configure.cas;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * CAS 登录后回到 target_uri；CAS 安全链只在登录后放行 /cas/sso
 */
@Controller
public class CasController {

	@GetMapping("/cas/sso")
	public String sso(@RequestParam(name = "target_uri") String target_uri) {
		return "redirect:" + target_uri;
	}
}
