package com.mirario.infras.webserver.tomcat;

import java.io.CharArrayWriter;

import org.apache.catalina.valves.AbstractAccessLogValve;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends each formatted access log line to the "tomcat.accesslog.console" SLF4J logger at info
 * level.
 */
public class ConsoleAccessLogValve extends AbstractAccessLogValve {
	private static final Logger LOGGER = LoggerFactory.getLogger("tomcat.accesslog.console");
	/**
     * Log the specified message
     *
     * @param message message to be logged
     */
	@Override
	public void log(CharArrayWriter message) {
		LOGGER.info(message.toString());
	}

}
