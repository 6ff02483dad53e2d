/*
 * Runs the cas-token profile, where the token handed out after a CAS login is the idToken from
 * CasStandIn, checked against a key fetched from CasStandIn's /jwt/publicKey. The test logs in
 * through CasModeTest's helper and checks the token's claims. It then presents the token to /api
 * in each accepted form, including one RSA-encrypted with the application's own public key.
 */
package com.mirario.infras.example.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

import com.mirario.infras.security.cert.CertUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/** generate.type=cas: the CAS idToken is the token, verified with the stand-in's key. */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("cas-token")
class CasTokenModeTest {

    @DynamicPropertySource
    static void cas(DynamicPropertyRegistry registry) {
        // The extra argument names the property that CasStandIn points at its own public-key
        // endpoint.
        CasStandIn.register(registry, "infras.security.jwt.token.signing.key.url");
    }

    @Autowired
    private MockMvc mvc;

    /** RSA-encrypts the token with the application's public key, block by block, as Base64. */
    private String encrypt(String token) throws Exception {
        // Fetches the public key as PEM text from the application's endpoint.
        String pem = mvc.perform(get("/jwt/publicKey")).andReturn().getResponse().getContentAsString();
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, CertUtil.stringToPublicKey(pem));
        byte[] input = token.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encrypts at most 245 bytes per call and joins the results; a 600-byte token, for
        // example, goes in pieces of 245, 245 and 110.
        for (int offset = 0; offset < input.length; offset += 245) {
            output.write(cipher.doFinal(input, offset, Math.min(245, input.length - offset)));
        }
        return Base64.getEncoder().encodeToString(output.toByteArray());
    }

    @Test
    void theCasIdTokenIsTheToken() throws Exception {
        String withToken = CasModeTest.jwtCasLogin(mvc, new MockHttpSession(), "/jwt/cas/login?redirect_uri=http://app.test/cb&state=s1");
        // Cuts just after "token=", six characters.
        String token = withToken.substring(withToken.indexOf("token=") + 6);
        // the stand-in's idToken carries no jti, which the application's own tokens do
        assertThat(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8))
                .startsWith("{\"sub\":\"alice\"").doesNotContain("jti");

        // The same token is accepted as a Bearer header, an idToken parameter, an X-Id-Token
        // header and, once encrypted, as a Bearer value.
        mvc.perform(get("/api/user").header("Authorization", "Bearer " + token)).andExpect(jsonPath("$.username").value("alice"));
        mvc.perform(get("/api/user").param("idToken", token)).andExpect(jsonPath("$.username").value("alice"));
        mvc.perform(get("/api/user").header("X-Id-Token", token)).andExpect(jsonPath("$.username").value("alice"));
        mvc.perform(get("/api/user").header("Authorization", "Bearer " + encrypt(token))).andExpect(jsonPath("$.username").value("alice"));
        // A single changed payload character makes the signature check fail, so the request gets
        // 401.
        mvc.perform(get("/api/user").header("X-Id-Token", JwtModeTest.tamper(token))).andExpect(status().isUnauthorized());
    }
}
