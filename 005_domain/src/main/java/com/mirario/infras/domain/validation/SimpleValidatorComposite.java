/*
 * Runs a list of validators in order against one object and a shared Errors, passing only when
 * every evaluated validator passes.
 */
package com.mirario.infras.domain.validation;

import java.util.Collections;
import java.util.List;

public class SimpleValidatorComposite<T> implements SimpleValidator<T> {
	private final List<SimpleValidator<T>> validators;
	private final boolean shortCircuit;

	public SimpleValidatorComposite(List<SimpleValidator<T>> validators) {
		this(validators, true);
	}

	public SimpleValidatorComposite(List<SimpleValidator<T>> validators, boolean shortCircuit) {
		this.validators = Collections.unmodifiableList(validators);
		this.shortCircuit = shortCircuit;
	}

	@Override
	public final boolean validate(T object, Errors errors) {
		boolean valid = true;
		for (SimpleValidator<T> validator : validators) {
			// evaluate every validator so that errors are collected when not short-circuiting
			valid = validator.validate(object, errors) && valid;

			// By default the first failure returns false and skips later validators; otherwise all
			// run, and an empty list returns true.
			if (shortCircuit && !valid) {
				return false;
			}
		}

		return valid;
	}

}
