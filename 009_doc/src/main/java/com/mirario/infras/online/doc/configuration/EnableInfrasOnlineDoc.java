/*
 * Placed on a configuration class, this annotation imports OnlineDocConfiguration, whose beans are
 * still only created when infras.online-doc.enabled is set to true.
 */
package com.mirario.infras.online.doc.configuration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({OnlineDocConfiguration.class})
public @interface EnableInfrasOnlineDoc {

}
