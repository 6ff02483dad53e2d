/*
 * Boots the whole example application on a random port, with one extra controller, and checks the
 * helper beans that come from the classpath: property binding, name-to-pinyin conversion,
 * Freemarker and Thymeleaf text rendering, Orika mapping, a registered font, shaped error bodies,
 * online docs and the console access log. The test property maps IllegalStateException to the
 * message "state broken", which the error test then expects in the body. Tests that take a
 * CapturedOutput read what the server and its loggers wrote to the console.
 */
package com.mirario.infras.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.beans.binder.BeanPropertyBinder;
import com.mirario.infras.objectmapper.orika.OrikaObjectMapper;
import com.mirario.infras.pinyin.PinYinConverter;
import com.mirario.infras.template.FreemarkerTextTemplateRender;
import com.mirario.infras.template.ThymeleafTextTemplateRender;

import java.awt.GraphicsEnvironment;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The helper modules as the example application gets them: auto-configured from its classpath.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "infras.mvc.custom-error.error-map[java.lang.IllegalStateException]=state broken" })
@Import(ExampleApplicationTests.FailingController.class)
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTests {

    // Imported into the context so error handling has two endpoints that always throw. One throws
    // an exception type the test property maps; the other throws one it leaves unmapped.
    @RestController
    static class FailingController {
        @GetMapping("/fail/state")
        String state() {
            throw new IllegalStateException("boom");
        }

        @GetMapping("/fail/argument")
        String argument() {
            throw new IllegalArgumentException("bad");
        }
    }

    // Plain bean with a String, a java.time date and a Joda DateTime, so binding and mapping are
    // tried on both time types as well as on a simple property.
    public static class Event {
        private String name;
        private LocalDate day;
        private DateTime at;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public LocalDate getDay() { return day; }
        public void setDay(LocalDate day) { this.day = day; }
        public DateTime getAt() { return at; }
        public void setAt(DateTime at) { this.at = at; }
    }

    // Bound to the random port, so relative paths reach the running server.
    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private BeanPropertyBinder beanPropertyBinder;

    @Autowired
    private OrikaObjectMapper orikaObjectMapper;

    @Autowired
    private PinYinConverter pinYinConverter;

    @Autowired
    private FreemarkerTextTemplateRender freemarkerTextTemplateRender;

    @Autowired
    private ThymeleafTextTemplateRender thymeleafTextTemplateRender;

    @Test
    void autoConfiguredHelpersWork() {
        Event event = new Event();
        // Sets the property and reads it back by name through the binder rather than through the
        // setter.
        beanPropertyBinder.setPropertyValue(event, "name", "launch");
        assertThat((String) beanPropertyBinder.getPropertyValue(event, "name")).isEqualTo("launch");

        // The expected value shows each syllable capitalized, with a space between the surname and
        // the given name.
        assertThat(pinYinConverter.convertChineseName("曾巩")).isEqualTo("Zeng Gong");
        Map<String, Object> data = Collections.singletonMap("name", "x");
        // Both engines get the same one-entry model: Freemarker reads ${name} and Thymeleaf
        // inlines [[${name}]], and each must render exactly "x".
        assertThat(freemarkerTextTemplateRender.render("${name}", data)).isEqualTo("x");
        assertThat(thymeleafTextTemplateRender.render("[[${name}]]", data)).isEqualTo("x");
    }

    @Test
    void fontIsRegistered() {
        // Passes only if the font family has been registered with the JVM's local graphics
        // environment by the time this test runs.
        assertThat(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
                .contains("Infras Placeholder");
    }

    @Test
    void orikaMapsBeansAndKeepsTimeValuesByReference() {
        Event event = new Event();
        event.setName("launch");
        event.setDay(LocalDate.of(2020, 1, 2));
        event.setAt(DateTime.now());

        // Maps into a new instance of the same class; the assertions show the name is equal while
        // both date fields hold the very same objects as the source.
        Event copy = orikaObjectMapper.map(event, Event.class);

        assertThat(copy).isNotSameAs(event);
        assertThat(copy.getName()).isEqualTo("launch");
        assertThat(copy.getDay()).isSameAs(event.getDay());
        assertThat(copy.getAt()).isSameAs(event.getAt());
    }

    @Test
    void errorIsLoggedAndTheBodyShapedByTheProperties(CapturedOutput output) {
        // The ParameterizedTypeReference keeps the generic Map type, so the JSON body is read as a
        // map keyed by field name.
        ResponseEntity<Map<String, Object>> mapped = rest.exchange("/fail/state", HttpMethod.GET, null,
                new ParameterizedTypeReference<Map<String, Object>>() { });
        assertThat(mapped.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        // The mapped exception gives a body with only status, path and error, and error carries
        // the configured message rather than the exception's own text.
        assertThat(mapped.getBody()).containsOnlyKeys("status", "path", "error")
                .containsEntry("error", "state broken").containsEntry("path", "/fail/state");

        ResponseEntity<Map<String, Object>> unmapped = rest.exchange("/fail/argument", HttpMethod.GET, null,
                new ParameterizedTypeReference<Map<String, Object>>() { });
        // An exception with no entry in the map falls back to the standard reason phrase of the
        // 500 status.
        assertThat(unmapped.getBody()).containsEntry("error", "Internal Server Error");

        // Both the request path and the exception with its message must reach the log.
        assertThat(output).contains("Exception happened at [/fail/state]").contains("IllegalStateException: boom");
    }

    @Test
    void onlineDocsRenderAndServeTheirFiles() {
        // The index links both doc sections, and each viewer page embeds the raw file by its own
        // path under /md-docs or /api-docs. The checks cover a section root, a nested markdown
        // file and a YAML spec.
        assertThat(rest.getForObject("/online-doc/", String.class)).contains("/online-doc/md-docs/", "/online-doc/api-docs/");
        assertThat(rest.getForObject("/online-doc/md-docs/", String.class)).contains("src=\"/md-docs/readme.md\"");
        assertThat(rest.getForObject("/online-doc/md-docs/guide/intro.md", String.class)).contains("src=\"/md-docs/guide/intro.md\"");
        assertThat(rest.getForObject("/online-doc/api-docs/spec/openapi.yaml", String.class)).contains("src=\"/api-docs/spec/openapi.yaml\"");
        // The raw markdown is served at the same path the viewer embeds.
        assertThat(rest.getForObject("/md-docs/readme.md", String.class)).contains("# Example");

        // Non-text files under a doc path are served as they are, with a PNG-compatible content
        // type.
        ResponseEntity<byte[]> image = rest.getForEntity("/online-doc/md-docs/img/dot.png", byte[].class);
        assertThat(image.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(image.getHeaders().getContentType().isCompatibleWith(MediaType.IMAGE_PNG)).isTrue();
    }

    @Test
    void accessLinesGoToTheConsoleLogger(CapturedOutput output) throws InterruptedException {
        rest.getForObject("/md-docs/readme.md?probe=accesslog", String.class);

        // Tomcat logs the access after the response has gone out
        for (int i = 0; i < 50 && !output.getOut().contains("probe=accesslog"); i++) {
            // Polls at most 50 times at 100 ms, about five seconds in all, and stops as soon as
            // the probe query shows up on stdout.
            Thread.sleep(100);
        }
        // The line must carry the console access logger's name along with the method, path and
        // probe query.
        assertThat(output).containsPattern("tomcat\\.accesslog\\.console.*GET /md-docs/readme\\.md\\?probe=accesslog");
    }
}
