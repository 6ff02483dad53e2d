package com.mirario.infras.online.doc.configuration;

import com.mirario.infras.online.doc.controller.ApiDocsController;
import com.mirario.infras.online.doc.controller.MdDocsController;
import com.mirario.infras.online.doc.controller.OnlineDocController;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ConditionalOnProperty(name = {"infras.online-doc.enabled"}, havingValue = "true")
public class OnlineDocConfiguration {
	
	@Bean
	public OnlineDocController onlineDocController() {
		return new OnlineDocController();
	}
	
	@Bean
	public MdDocsController mdDocsController() {
		return new MdDocsController();
	}
	
	@Bean
	public ApiDocsController apiDocsController() {
		return new ApiDocsController();
	}
	
	@Bean
	public OnlineDocStaticResourceConfigurer onlineDocStaticResourceConfigurer() {
		return new OnlineDocStaticResourceConfigurer();
	}
	
	public class OnlineDocStaticResourceConfigurer implements WebMvcConfigurer {
		
		@Value("${infras.online-doc.md-docs.staitc.path:}")
		private String onlineDocMdDocsStaticPath;
		
		@Value("${infras.online-doc.api-docs.staitc.path:}")
		private String onlineDocApiDocsStaticPath;
		
		@Override
		public void addResourceHandlers(ResourceHandlerRegistry registry) {
			// The default interface method is called first, so registry is only ever added to
			// below.
			WebMvcConfigurer.super.addResourceHandlers(registry);
			if (!StringUtils.isEmpty(onlineDocMdDocsStaticPath)) {
				// A bare absolute path is taken as a filesystem location: "/data/docs/" becomes
				// "file:/data/docs/", while a value such as "classpath:/docs/" is passed through
				// unchanged. The prefixed value no longer starts with "/", so a repeated call does
				// not prefix it twice.
				if (onlineDocMdDocsStaticPath.startsWith("/")) {
					onlineDocMdDocsStaticPath = "file:" + onlineDocMdDocsStaticPath;
				}
				// /md-docs/**
				registry.addResourceHandler("/md-docs/**").addResourceLocations(onlineDocMdDocsStaticPath);
			}
			
			if (!StringUtils.isEmpty(onlineDocApiDocsStaticPath)) {
				if (onlineDocApiDocsStaticPath.startsWith("/")) {
					onlineDocApiDocsStaticPath = "file:" + onlineDocApiDocsStaticPath;
				}
				// /api-docs/**
				registry.addResourceHandler("/api-docs/**").addResourceLocations(onlineDocApiDocsStaticPath);
			}
		}
	}

}
