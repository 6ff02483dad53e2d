package com.mirario.infras.template;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

public class FreemarkerTextTemplateRender implements TextTemplateRender {

    private static final String FREEMARKER_TEMPLATE_NAME = "freemarker_string_template";

    private final Configuration configuration;

    public FreemarkerTextTemplateRender() {
        this.configuration = this.buildConfiguration();
    }

    @Override
    public synchronized String render(String template, Map<String, Object> data) {
        // Every call reuses one template name, so without clearing the cache the previously parsed
        // template would be returned instead of this one. The loader and the cache belong to the
        // shared configuration, so calls run one at a time.
        configuration.clearTemplateCache();
        try {
            StringTemplateLoader loader = new StringTemplateLoader();
            loader.putTemplate(FREEMARKER_TEMPLATE_NAME, template);
            configuration.setTemplateLoader(loader);
            Template t = configuration.getTemplate(FREEMARKER_TEMPLATE_NAME);
            StringWriter stringWriter = new StringWriter();
            t.process(data, stringWriter);
            return stringWriter.toString();
        } catch (IOException | TemplateException e) {
            throw new TemplateRenderException("freemarker template render error", e);
        }
    }

    private Configuration buildConfiguration() {
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_22);
        // Prints numbers with no grouping or fraction digits, e.g. 12345 as "12345" rather than
        // "12,345".
        cfg.setNumberFormat("#");
        cfg.setDefaultEncoding("utf-8");
        // Errors propagate as TemplateException instead of being written into the output.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        return cfg;
    }
}
