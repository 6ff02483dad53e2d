/*
 * Tests the guard and validator composites, which run their members in order and collect messages.
 * With the single-argument constructor a composite stops at the first member that returns false;
 * passing false as the second argument runs every member. Either way the result is false if any
 * member fails.
 */
package com.mirario.infras.domain;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.domain.guard.OperationGuard;
import com.mirario.infras.domain.guard.OperationGuardComposite;
import com.mirario.infras.domain.guard.Warnings;
import com.mirario.infras.domain.object.Command;
import com.mirario.infras.domain.validation.Errors;
import com.mirario.infras.domain.validation.SimpleValidator;
import com.mirario.infras.domain.validation.SimpleValidatorComposite;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompositeTest {

    static class Transfer implements Command {
        final int amount;

        Transfer(int amount) {
            this.amount = amount;
        }
    }

    /**
     * The first guard fails for non-positive amounts, the second always fails and the third always
     * passes, so short-circuit and full runs give different message lists.
     */
    private final List<OperationGuard<Transfer>> guards = Arrays.asList(
            (t, w) -> { if (t.amount > 0) return true; w.addError("amount must be positive"); return false; },
            (t, w) -> { w.addError("account is frozen"); return false; },
            (t, w) -> true);

    /**
     * For "ABCD" the first validator passes, the second fails on length 4 and the third fails on
     * upper case.
     */
    private final List<SimpleValidator<String>> validators = Arrays.asList(
            (s, e) -> { if (!s.isEmpty()) return true; e.addError("empty"); return false; },
            (s, e) -> { if (s.length() < 3) return true; e.addError("too long"); return false; },
            (s, e) -> { if (s.equals(s.toLowerCase())) return true; e.addError("not lower case"); return false; });

    @Test
    void guardsStopAtTheFirstFailureOnlyWhenShortCircuiting() {
        Warnings shortWarnings = new Warnings();
        // The amount -1 fails the first guard, so short-circuiting records just one message.
        assertThat(new OperationGuardComposite<>(guards).canProceed(new Transfer(-1), shortWarnings)).isFalse();
        assertThat(shortWarnings.getAllErrors()).containsExactly("amount must be positive");

        Warnings allWarnings = new Warnings();
        // Running all guards adds the second guard's message; the third passes and adds nothing.
        assertThat(new OperationGuardComposite<>(guards, false).canProceed(new Transfer(-1), allWarnings)).isFalse();
        assertThat(allWarnings.getAllErrors()).containsExactly("amount must be positive", "account is frozen");

        // A composite holding only the always-passing guard allows the operation.
        assertThat(new OperationGuardComposite<>(guards.subList(2, 3)).canProceed(new Transfer(1), new Warnings())).isTrue();
    }

    @Test
    void validatorsStopAtTheFirstFailureOnlyWhenShortCircuiting() {
        Errors shortErrors = new Errors();
        // "ABCD" passes the empty check and stops at "too long".
        assertThat(new SimpleValidatorComposite<>(validators).validate("ABCD", shortErrors)).isFalse();
        assertThat(shortErrors.getAllErrors()).containsExactly("too long");

        Errors allErrors = new Errors();
        // The full run also records "not lower case".
        assertThat(new SimpleValidatorComposite<>(validators, false).validate("ABCD", allErrors)).isFalse();
        assertThat(allErrors.getAllErrors()).containsExactly("too long", "not lower case");

        Errors none = new Errors();
        // "ab" is non-empty, shorter than 3 and lower case, so no errors are recorded.
        assertThat(new SimpleValidatorComposite<>(validators, false).validate("ab", none)).isTrue();
        assertThat(none.isEmpty()).isTrue();
    }
}
