package com.mirario.infras.online.doc.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

//不能用RestController（否则无法render模版）
@Controller
public class MdDocsController {
	
	@GetMapping(path = {"/online-doc/md-docs/", "/online-doc/md-docs/index"})
	public String index(Model model, HttpServletRequest request, HttpServletResponse response) {
		model.addAttribute("mdUrl", "/md-docs/readme.md");
		return "online-doc/md-docs";
	}
	
	@GetMapping(path = {"/online-doc/md-docs/**/{fileName}.md", "/online-doc/md-docs/**/{fileName}.MD"})
	public String md(@PathVariable(name = "fileName", required = true) String fileName,
			Model model, HttpServletRequest request, HttpServletResponse response) {
		String servletPath = request.getServletPath();
		// For example, "/online-doc/md-docs/guide/setup.md" gives mdUrl "/md-docs/guide/setup.md".
		model.addAttribute("mdUrl", servletPath.substring("/online-doc".length()));
		return "online-doc/md-docs";
	}
	
	// 图片请求去掉 /online-doc 前缀后转发到静态资源路径
	@GetMapping(path = {"/online-doc/md-docs/**/{fileName}.png", "/online-doc/md-docs/**/{fileName}.jpg", "/online-doc/md-docs/**/{fileName}.gif"})
	public String image(@PathVariable(name = "fileName", required = true) String fileName,
			Model model, HttpServletRequest request, HttpServletResponse response) {
		String servletPath = request.getServletPath();
		String imageUrl = servletPath.substring("/online-doc".length());
		// For example, "/online-doc/md-docs/guide/img/a.png" is forwarded to
		// "/md-docs/guide/img/a.png" while the browser's URL stays the same.
		return "forward:" + imageUrl;
	}
	
}
