package com.mirario.infras.template;

import java.util.Map;

/**
 * Common contract so callers can pick an engine by qualifier.
 */
public interface TextTemplateRender {

    /**
     * Render the template with the data.
     *
     * @param template The template
     * @param data The data
     * @return The rendered string
     */
    String render(String template, Map<String, Object> data);

}
