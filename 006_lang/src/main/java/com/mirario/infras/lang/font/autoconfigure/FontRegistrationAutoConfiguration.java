/*
 * At Spring startup, loads a TrueType font from the classpath and registers it with the local AWT
 * graphics environment, so later text rendering in this JVM can find it by name.
 */
package com.mirario.infras.lang.font.autoconfigure;

import com.mirario.infras.lang.io.ClasspathResourceUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FontRegistrationAutoConfiguration implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(FontRegistrationAutoConfiguration.class);

    @Override
    public void afterPropertiesSet() throws Exception {
        // a default Font available by default for jvm.
        String fontFile = "fonts/Arial Unicode.ttf";
        LOGGER.info("Register font: {}", fontFile);
        // The stream is closed once createFont has read it; a malformed font throws out of
        // afterPropertiesSet and fails bean initialization.
        try (InputStream is =
                     ClasspathResourceUtils.getResource(fontFile).getInputStream()) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, is);
            // The boolean result is ignored, so an already-registered font name passes silently.
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        }
    }

}
