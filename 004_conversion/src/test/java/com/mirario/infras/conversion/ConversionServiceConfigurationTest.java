/*
 * Tests that importing ConversionServiceConfiguration yields a bean named "conversionService" that
 * applies the formatters of any FormatterRegistrar bean. The date registrar below sets a
 * "dd.MM.yyyy" pattern, so the same service has to parse dates in that pattern and still convert
 * plain numbers.
 */
package com.mirario.infras.conversion;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.convert.ConversionService;
import org.springframework.format.FormatterRegistrar;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;

class ConversionServiceConfigurationTest {

    @Configuration
    @Import(ConversionServiceConfiguration.class)
    static class Application {
        @Bean
        FormatterRegistrar formatterRegistrar() {
            DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
            registrar.setDateFormatter(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            return registrar;
        }
    }

    @Test
    void importedConfigurationAppliesTheRegistrarsFormatters() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Application.class)) {
            // Looked up by name, since the configuration is expected to register the service under
            // "conversionService".
            ConversionService conversionService = context.getBean("conversionService", ConversionService.class);
            assertThat(conversionService.convert("24.12.2001", LocalDate.class)).isEqualTo(LocalDate.of(2001, 12, 24));
            // Plain conversions still work alongside the registrar's formatters.
            assertThat(conversionService.convert("7", Integer.class)).isEqualTo(7);
        }
    }
}
