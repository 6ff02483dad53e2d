package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.configure.jwt.api.JWTApiResourceConfiguration;
import com.mirario.infras.security.configure.jwt.auth.JWTAuthConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 协助启用JWT类型的API，包含身份认证与资源访问
 */
@Target(value=ElementType.TYPE)  
@Retention(value=RetentionPolicy.RUNTIME)  
@Documented  
@Import(value={JWTAuthConfiguration.class, JWTApiResourceConfiguration.class})
public @interface EnableInfrasJWTApi {

}
