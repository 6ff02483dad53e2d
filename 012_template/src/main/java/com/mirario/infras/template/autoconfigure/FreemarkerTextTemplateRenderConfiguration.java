/*
 * Registers a FreeMarker renderer as a Spring bean under the freemarker qualifier, only when the
 * FreeMarker Template class is on the classpath.
 */
package com.mirario.infras.template.autoconfigure;

import com.mirario.infras.template.FreemarkerTextTemplateRender;

import freemarker.template.Template;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * The lowest precedence order sorts this class after other auto-configurations.
 */
@Configuration
@ConditionalOnClass(Template.class)
@AutoConfigureOrder(Ordered.LOWEST_PRECEDENCE)
public class FreemarkerTextTemplateRenderConfiguration {

    @Bean
    @Qualifier("freemarker")
    public FreemarkerTextTemplateRender freemarkerTextTemplateRender() {
        // The renderer builds its own FreeMarker configuration and does not use one from the
        // context.
        return new FreemarkerTextTemplateRender();
    }
}
