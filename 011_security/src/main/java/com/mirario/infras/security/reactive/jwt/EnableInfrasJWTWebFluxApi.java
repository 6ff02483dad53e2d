package com.mirario.infras.security.reactive.jwt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 *  Enables infras reactive web flux api security
 *  <p>
 *  reactive web flux, and JWT Token authentication
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(JWTWebFluxConfiguration.class)
public @interface EnableInfrasJWTWebFluxApi {

}
