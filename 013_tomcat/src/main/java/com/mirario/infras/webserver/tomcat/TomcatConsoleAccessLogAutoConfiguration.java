/*
 * Registers the customizer bean only when the property infras.server.tomcat.accesslog.console-mode
 * is "true"; without that setting, this class adds no customizer.
 */
package com.mirario.infras.webserver.tomcat;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "infras.server.tomcat.accesslog", name = "console-mode", havingValue = "true")
public class TomcatConsoleAccessLogAutoConfiguration {
	@Bean
	public TomcatConsoleAccessLogCustomizer embeddedTomcatAccessLogCustomizer() {
		return new TomcatConsoleAccessLogCustomizer();
	}
}
