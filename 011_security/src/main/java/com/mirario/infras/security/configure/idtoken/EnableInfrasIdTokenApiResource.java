/*
 * Marks a configuration class so that it imports IdTokenApiResourceConfiguration, whose beans are
 * then registered only when that class's own property condition holds.
 */
package com.mirario.infras.security.configure.idtoken;

import com.mirario.infras.security.configure.idtoken.api.IdTokenApiResourceConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(IdTokenApiResourceConfiguration.class)
public @interface EnableInfrasIdTokenApiResource {
}
