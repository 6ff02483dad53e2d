/*
 * Annotation for a configuration type; when Spring processes that type, @Import pulls in
 * JWTApiResourceConfiguration. Runtime retention lets Spring read it reflectively, and it takes no
 * attributes.
 */
package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.configure.jwt.api.JWTApiResourceConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({ JWTApiResourceConfiguration.class })
public @interface EnableInfrasJWTApiResource {

}
