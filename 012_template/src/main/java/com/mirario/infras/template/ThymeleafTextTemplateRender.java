/*
 * Renders a template through the engine supplied at construction, after copying each map entry
 * into a fresh context as a variable of the same name.
 */
package com.mirario.infras.template;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class ThymeleafTextTemplateRender implements TextTemplateRender {

    private final TemplateEngine templateEngine;

    public ThymeleafTextTemplateRender(TemplateEngine templateEngine) {
        this.templateEngine = templateEngine;
    }

    @Override
    public String render(String template, Map<String, Object> data) {
        Context context = new Context();
        // A null or empty map skips the copy, so the template is processed with no variables set.
        if (MapUtils.isNotEmpty(data)) {
            data.forEach(context::setVariable);
        }
        return templateEngine.process(template, context);
    }
}
