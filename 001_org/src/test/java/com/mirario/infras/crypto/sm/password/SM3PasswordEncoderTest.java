/*
 * Tests the SM3 password encoder on three stored forms: fresh values with a "{100000$" salt
 * prefix, older "{salt}" values, and bare unsalted digests.
 */
package com.mirario.infras.crypto.sm.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.junit.jupiter.api.Test;
import org.zz.gmhelper.SM3Util;

class SM3PasswordEncoderTest {

    private final SM3PasswordEncoder encoder = new SM3PasswordEncoder();

    @Test
    void encodesWithFreshSaltAndMatchesOnlyTheRightPassword() {
        String first = encoder.encode("secret");
        // Two encodings of the same password differ, so each call has to draw a new salt.
        String second = encoder.encode("secret");

        assertNotEquals(first, second);
        // Fresh values start with "{100000$", which sets them apart from the older "{salt}" form.
        assertTrue(first.startsWith("{100000$"));
        assertTrue(encoder.matches("secret", first));
        assertTrue(encoder.matches("secret", second));
        assertFalse(encoder.matches("Secret", first));
        // Fresh values are already in the current form, so no upgrade is reported.
        assertFalse(encoder.upgradeEncoding(first));

        // stretched: not the one SM3 digest of the password and its salt
        String salt = first.substring(0, first.indexOf('}') + 1);
        // The salt prefix includes the closing brace; the test appends it to the password and
        // digests once, and the stored value must differ from that.
        assertNotEquals(salt + ByteUtils.toHexString(SM3Util.hash(("secret" + salt).getBytes(StandardCharsets.UTF_8))), first);
    }

    @Test
    void olderSaltedValuesStillMatchAndAreUpgraded() {
        // The older form is "{salt}" followed by the hex SM3 digest of the password with that same
        // "{salt}" text appended.
        String older = "{c2FsdA==}" + ByteUtils.toHexString(SM3Util.hash("secret{c2FsdA==}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(encoder.matches("secret", older));
        assertFalse(encoder.matches("other", older));
        // A matching older value is reported for upgrade to the current form.
        assertTrue(encoder.upgradeEncoding(older));
    }

    @Test
    void unsaltedValueIsTheBareDigest() {
        // With no brace prefix, the stored text is just the lowercase hex digest of the password.
        String digest = ByteUtils.toHexString(SM3Util.hash("secret".getBytes(StandardCharsets.UTF_8)));
        // the SM3 digest of "abc" from the SM3 standard's example
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                ByteUtils.toHexString(SM3Util.hash("abc".getBytes(StandardCharsets.UTF_8))));

        assertTrue(encoder.matches("secret", digest));
        assertFalse(encoder.matches("other", digest));
    }
}
