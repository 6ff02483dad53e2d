/*
 * Defines a delivery channel: supports filters by channel type, then send delivers a titled
 * message.
 */
package com.mirario.infras.communication;

public interface Communicator {
	final String COMMUNICATOR_TYPE_MOBILE = "mobile";
	final String COMMUNICATOR_TYPE_EMAIL_ADDRESS = "emailAddress";
	
	boolean supports(String communicatorType);
			
	void send(String title, String content, String communicator);
}
