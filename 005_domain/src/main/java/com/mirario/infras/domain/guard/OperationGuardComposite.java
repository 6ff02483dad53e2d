/*
 * Runs a list of guards in order against one command and a shared Warnings, passing only when
 * every evaluated guard passes.
 */
package com.mirario.infras.domain.guard;

import com.mirario.infras.domain.object.Command;

import java.util.Collections;
import java.util.List;

public class OperationGuardComposite<T extends Command> implements OperationGuard<T> {
	private final List<OperationGuard<T>> guards;
	private final boolean shortCircuit;

	public OperationGuardComposite(List<OperationGuard<T>> guards) {
		this(guards, true);
	}

	public OperationGuardComposite(List<OperationGuard<T>> guards, boolean shortCircuit) {
		this.guards = Collections.unmodifiableList(guards);
		this.shortCircuit = shortCircuit;
	}

	@Override
	public final boolean canProceed(T object, Warnings warnings) {
		boolean valid = true;
		for (OperationGuard<T> guard : guards) {
			// evaluate every guard so that warnings are collected when not short-circuiting
			valid = guard.canProceed(object, warnings) && valid;

			// By default the first failure returns false and skips later guards; otherwise all
			// run, so [pass, fail, pass] runs three guards and returns false.
			if (shortCircuit && !valid) {
				return false;
			}
		}

		return valid;
	}

}
