/*
 * Publishes a formatting conversion service with Spring's default converters and formatters,
 * extended by every FormatterRegistrar bean. It is on unless infras.conversion-service.enabled is
 * set to anything but true.
 */
package com.mirario.infras.beans.conversion.autoconfigure;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.format.FormatterRegistrar;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.format.support.FormattingConversionService;

@Configuration
@ConditionalOnProperty(prefix = "infras.conversion-service", name = "enabled", havingValue = "true", matchIfMissing = true)
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
public class ConversionServiceAutoConfiguration {

    /**
     * Optional injection: with no registrar beans the initialized empty list stays, and only the
     * defaults are registered.
     */
    @Autowired(required = false)
    private List<FormatterRegistrar> formatterRegistrarList = new ArrayList<>();

    @Bean
    @Qualifier("infras-default")
    public FormattingConversionService conversionService() {
        DefaultFormattingConversionService service = new DefaultFormattingConversionService();
        if (formatterRegistrarList != null && !formatterRegistrarList.isEmpty()) {
            for (FormatterRegistrar formatterRegistrar : formatterRegistrarList) {
                formatterRegistrar.registerFormatters(service);
            }
        }

        return service;
    }
}
