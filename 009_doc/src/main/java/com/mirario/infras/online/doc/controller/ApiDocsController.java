package com.mirario.infras.online.doc.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

//不能用RestController（否则无法render模版）
@Controller
public class ApiDocsController {
	
	@GetMapping(path = {"/online-doc/api-docs/", "/online-doc/api-docs/index"})
	public String index(Model model, HttpServletRequest request, HttpServletResponse response) {
		model.addAttribute("specUrl", "/v2/api-docs");
		return "online-doc/api-docs";
	}
	
	@GetMapping(path = {"/online-doc/api-docs/**/{fileName}.yaml", "/online-doc/api-docs/**/{fileName}.yml"})
	public String spec(@PathVariable(name = "fileName", required = true) String fileName,
			Model model, HttpServletRequest request, HttpServletResponse response) {
		String servletPath = request.getServletPath();
		// For example, "/online-doc/api-docs/v1/petstore.yaml" gives specUrl
		// "/api-docs/v1/petstore.yaml".
		model.addAttribute("specUrl", servletPath.substring("/online-doc".length()));
		return "online-doc/api-docs";
	}

}
