package com.mirario.infras.security.configure.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 *  Enables infras web security
 *  <p>
 *  servlet web, and normal authentication, not api.
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(WebSecurityConfiguration.class)
public @interface EnableInfrasWebSecurity {

}
