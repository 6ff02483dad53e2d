/*
 * Serves the online-doc landing page: both /online-doc/ and /online-doc/index render the
 * online-doc/index template without adding any model attributes.
 */
package com.mirario.infras.online.doc.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

//不能用RestController（否则无法render模版）
@Controller
public class OnlineDocController {
	
	@GetMapping(path = {"/online-doc/", "/online-doc/index"})
	public String index(Model model, HttpServletRequest request, HttpServletResponse response) {
		return "online-doc/index";
	}
	

}
