/*
 * Collects non-null error messages in insertion order, shared across the validators that check one
 * object.
 */
package com.mirario.infras.domain.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Errors {
	private final List<String> messages = new ArrayList<>();

	/**
	 * Returns a read-only view, so messages added later still appear through it.
	 */
	public List<String> getAllErrors() {
		return Collections.unmodifiableList(messages);
	}

	public void addError(String error) {
		if(error == null) {
			throw new IllegalArgumentException("error can not be null");
		}
		messages.add(error);
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	public boolean isNotEmpty() {
		return !messages.isEmpty();
	}

}
