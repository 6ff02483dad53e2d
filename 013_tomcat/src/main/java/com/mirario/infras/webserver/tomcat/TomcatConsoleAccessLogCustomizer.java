/*
 * Replaces the factory's AccessLogValve with a ConsoleAccessLogValve that writes each entry
 * through an SLF4J logger. customize takes the first AccessLogValve out of the engine valves,
 * copies its pattern and request-attributes flag to the new valve, and adds that valve to the
 * factory.
 */
package com.mirario.infras.webserver.tomcat;

import java.util.Collection;
import java.util.Iterator;

import org.apache.catalina.Valve;
import org.apache.catalina.valves.AccessLogValve;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;

public class TomcatConsoleAccessLogCustomizer implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {

	@Override
	public void customize(TomcatServletWebServerFactory factory) {
		AccessLogValve existingValve =  getAccessLogValveAndRemove(factory.getEngineValves());

        // If no AccessLogValve is found, nothing is added, so console logging only takes effect
        // where an access log valve was already set up.
        if (existingValve == null) {
            return;
        }

	    ConsoleAccessLogValve valve = new ConsoleAccessLogValve();
	    
	    valve.setPattern(existingValve.getPattern());
		valve.setRequestAttributesEnabled(existingValve.getRequestAttributesEnabled());
	    
	    factory.addEngineValves(valve);
		
	}
	
	private AccessLogValve getAccessLogValveAndRemove(Collection<Valve> engineValves) {
		Iterator<Valve> iterator = engineValves.iterator();
		while (iterator.hasNext()) {
            Valve valve = iterator.next();
            // This is an exact class match, so subclasses of AccessLogValve stay in place, and
            // only the first match is removed.
            if (AccessLogValve.class.equals(valve.getClass())) {
                iterator.remove();
                return (AccessLogValve) valve;
            }
        }
		return null;
	}
}
