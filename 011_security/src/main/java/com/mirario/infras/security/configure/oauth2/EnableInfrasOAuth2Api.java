/*
 * Putting this annotation on a configuration class imports OAuth2Configuration, which in turn
 * brings in the authorization-server and resource-server setups.
 */
package com.mirario.infras.security.configure.oauth2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(OAuth2Configuration.class)
public @interface EnableInfrasOAuth2Api {

}
