/*
 * Accepts every channel type and only logs each message at trace level, delivering nothing.
 */
package com.mirario.infras.communication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCommunicator implements Communicator {
	private static final Logger log = LoggerFactory.getLogger(DefaultCommunicator.class);
	
	@Override
	public void send(String title, String content, String communicator) {
		log.trace("send [{}] {} to {}", title, content, communicator);
	}

	@Override
	public boolean supports(String communicatorType) {
		// Returning true for any type means this channel receives both mobile and email sends.
		return true;
	}

}
