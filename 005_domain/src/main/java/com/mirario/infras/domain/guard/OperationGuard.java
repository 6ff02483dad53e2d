/*
 * Declares a check that decides whether a command may proceed, recording any warnings.
 */
package com.mirario.infras.domain.guard;

import com.mirario.infras.domain.object.Command;

public interface OperationGuard<T extends Command> {
	boolean canProceed(T object, Warnings warnings);
}
