/*
 * Checks an object and returns whether it is valid, recording messages in Errors.
 */
package com.mirario.infras.domain.validation;

public interface SimpleValidator<T> {
	boolean validate(T object, Errors errors);
}
