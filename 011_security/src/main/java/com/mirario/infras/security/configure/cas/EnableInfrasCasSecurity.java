package com.mirario.infras.security.configure.cas;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/***
 * 
 * 启用 基于CAS的 Secuirty 配置
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({CasSecurityConfiguration.class})
public @interface EnableInfrasCasSecurity {
}
