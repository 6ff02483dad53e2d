/*
 * Checks that the Freemarker and Thymeleaf TextTemplateRender beans from their auto-configurations
 * render template text passed in as a string. It also checks that one shared Freemarker renderer
 * stays correct under concurrent calls, and that a Freemarker failure surfaces as
 * TemplateRenderException with its cause.
 */
package com.mirario.infras.template;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mirario.infras.template.autoconfigure.FreemarkerTextTemplateRenderConfiguration;
import com.mirario.infras.template.autoconfigure.ThymeleafTextTemplateRenderConfiguration;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class TextTemplateRenderTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(FreemarkerTextTemplateRenderConfiguration.class,
                    ThymeleafTextTemplateRenderConfiguration.class));

    private final Map<String, Object> data = Collections.singletonMap("count", 12345);

    @Test
    void rendersTemplateStrings() {
        runner.run(context -> {
            TextTemplateRender freemarker = context.getBean(FreemarkerTextTemplateRender.class);
            TextTemplateRender thymeleaf = context.getBean(ThymeleafTextTemplateRender.class);

            // The expected 12345 has no digit grouping, which pins how the renderer formats
            // numbers.
            assertThat(freemarker.render("count=${count}", data)).isEqualTo("count=12345");
            // each call renders its own template, not the one parsed before
            assertThat(freemarker.render("n=${count}", data)).isEqualTo("n=12345");
            // th:text replaces the element body, so the placeholder x disappears.
            assertThat(thymeleaf.render("<p th:text=\"${count}\">x</p>", data)).isEqualTo("<p>12345</p>");
            // A null model is accepted for a template without expressions.
            assertThat(thymeleaf.render("<p>plain</p>", null)).isEqualTo("<p>plain</p>");
        });
    }

    @Test
    void concurrentFreemarkerCallsEachRenderTheirOwnTemplate() {
        // Four tasks share this one renderer and make 500 calls each, 2000 renders in all. Each
        // task has its own text, such as t0=${count}, which must become t0=12345.
        FreemarkerTextTemplateRender render = new FreemarkerTextTemplateRender();
        CompletableFuture<?>[] calls = new CompletableFuture<?>[4];
        for (int i = 0; i < calls.length; i++) {
            String template = "t" + i + "=${count}";
            calls[i] = CompletableFuture.runAsync(() -> {
                for (int n = 0; n < 500; n++) {
                    assertThat(render.render(template, data)).isEqualTo(template.replace("${count}", "12345"));
                }
            });
        }
        // An AssertionError in any task surfaces here through join and fails the test.
        CompletableFuture.allOf(calls).join();
    }

    @Test
    void badFreemarkerTemplateEndsInTemplateRenderException() {
        // Referring to a name absent from the model fails in Freemarker, and the renderer wraps
        // that error.
        TemplateRenderException e = assertThrows(TemplateRenderException.class,
                () -> new FreemarkerTextTemplateRender().render("${missing}", data));
        assertThat(e.getCause()).isNotNull();
    }
}
