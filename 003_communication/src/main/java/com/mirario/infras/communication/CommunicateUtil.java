package com.mirario.infras.communication;

import java.util.Iterator;
import java.util.ServiceLoader;

public class CommunicateUtil {
	/**
	 * Providers are created lazily on first iteration and cached, so later calls reuse the same
	 * instances. The loader is not thread-safe, so the sends iterate it one call at a time.
	 */
	private final static ServiceLoader<Communicator> serviceLoader = ServiceLoader.load(Communicator.class);
	
	public static synchronized void sendContentByMobile(String title, String content, String mobile) {
		Iterator<Communicator> it = serviceLoader.iterator();
		// Every provider supporting the type gets the message; one failure is printed and the rest
		// still run.
		while (it.hasNext()) {
			Communicator communicator = it.next();
			if (communicator.supports(Communicator.COMMUNICATOR_TYPE_MOBILE)) {
				try {
					communicator.send(title, content, mobile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static synchronized void sendContentByEmailAddress(String title, String content, String emailAddress) {
		Iterator<Communicator> it = serviceLoader.iterator();
		while (it.hasNext()) {
			Communicator communicator = it.next();
			if (communicator.supports(Communicator.COMMUNICATOR_TYPE_EMAIL_ADDRESS)) {
				try {
					communicator.send(title, content, emailAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void main(String[] args) {
		CommunicateUtil.sendContentByMobile("title", "content", "mobile");
	}	
}
