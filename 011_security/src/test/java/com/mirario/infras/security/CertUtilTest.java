/*
 * Checks that CertUtil.stringToPublicKey reads an RSA public key from a full PEM, from a PEM with
 * its line breaks removed and from base64 stripped of its armour lines. An SM2 key and plain text
 * must both be refused with InvalidKeySpecException.
 */
package com.mirario.infras.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mirario.infras.security.cert.CertUtil;

import java.security.spec.InvalidKeySpecException;

import org.junit.jupiter.api.Test;

class CertUtilTest {

    @Test
    void readsRsaPemsAsTheFiltersGetThemAndRefusesSm2() throws Exception {
        String pem = Keys.pem("rsa-public");
        // the filters read a key from a URL line by line and join the lines without breaks
        String joined = pem.replace("\n", "");
        assertThat(CertUtil.stringToPublicKey(joined)).isEqualTo(CertUtil.stringToPublicKey(pem));
        // Equal moduli prove the stripped key belongs to the test private key.
        String bare = pem.replaceAll("-----[A-Z ]+-----", "");
        assertThat(CertUtil.stringToPublicKey(bare).getModulus())
                .isEqualTo(CertUtil.stringToPrivateKey(Keys.pem("rsa-private")).getModulus());

        assertThrows(InvalidKeySpecException.class, () -> CertUtil.stringToPublicKey(Keys.pem("sm2-public")));
        assertThrows(InvalidKeySpecException.class, () -> CertUtil.stringToPublicKey("not a key"));
    }
}
