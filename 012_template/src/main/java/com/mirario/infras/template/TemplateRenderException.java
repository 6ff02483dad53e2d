/*
 * Unchecked exception that keeps a message and the cause of a failed template render.
 */
package com.mirario.infras.template;

public class TemplateRenderException extends RuntimeException {

    private static final long serialVersionUID = -1750585758606619642L;

    public TemplateRenderException(String message, Throwable cause) {
        super(message, cause);
    }

}
