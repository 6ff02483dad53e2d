/*
 * Registers a Thymeleaf renderer as a Spring bean under the thymeleaf qualifier, only when
 * Thymeleaf's TemplateEngine class is on the classpath.
 */
package com.mirario.infras.template.autoconfigure;

import com.mirario.infras.template.ThymeleafTextTemplateRender;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.thymeleaf.TemplateEngine;

@Configuration
@ConditionalOnClass(TemplateEngine.class )
public class ThymeleafTextTemplateRenderConfiguration {

    @Bean
    @Qualifier("thymeleaf")
    public ThymeleafTextTemplateRender thymeleafTextTemplateRender() {
        // This bean gets its own new engine with default settings and does not reuse an engine
        // from the context.
        return new ThymeleafTextTemplateRender(new TemplateEngine());
    }
}
