/*
 * Tests CommunicateUtil's sending, which picks communicators by whether they support a type. Both
 * communicators are registered through the test's service file; results are gathered in a static
 * list that is cleared before each test.
 */
package com.mirario.infras.communication;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommunicateUtilTest {

    /**
     * Shared by every test because MobileCommunicator instances are created by the utility, not by
     * the test.
     */
    static final List<String> SENT = new ArrayList<>();

    /** Registered first in the test's service file: it fails on every message. */
    public static class FailingCommunicator implements Communicator {
        @Override
        public boolean supports(String communicatorType) {
            return true;
        }

        @Override
        public void send(String title, String content, String communicator) {
            throw new IllegalStateException("unreachable");
        }
    }

    /** Supports mobile numbers only. */
    public static class MobileCommunicator implements Communicator {
        @Override
        public boolean supports(String communicatorType) {
            return COMMUNICATOR_TYPE_MOBILE.equals(communicatorType);
        }

        @Override
        public void send(String title, String content, String communicator) {
            SENT.add(title + "|" + content + "|" + communicator);
        }
    }

    @BeforeEach
    void clear() {
        SENT.clear();
    }

    @Test
    void reachesEveryCommunicatorThatSupportsTheType() {
        // Reaches both communicators; the failing one throws and the mobile one still records the
        // message.
        CommunicateUtil.sendContentByMobile("t", "c", "13800000000");
        // Only the failing communicator supports email, so nothing is recorded for this call.
        CommunicateUtil.sendContentByEmailAddress("t", "c", "a@example.com");

        assertThat(SENT).containsExactly("t|c|13800000000");
    }

    @Test
    void mainSendsToMobile() {
        // Shows that main sends a fixed title, content and mobile value.
        CommunicateUtil.main(new String[0]);

        assertThat(SENT).containsExactly("title|content|mobile");
    }
}
