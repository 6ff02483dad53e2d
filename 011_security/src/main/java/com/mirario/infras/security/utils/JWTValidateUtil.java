/*
 * Checks JWT signatures with a public key alone, obtained at start-up either from an HTTP GET to
 * signingKeyUrl or from the configured PEM. A fetched body replaces publicKeyPem, so the URL takes
 * priority whenever it answers. getClaimsFromToken calls initKey again on a signature mismatch, so
 * a key changed at the URL is picked up before the second attempt. Unlike JWTTokenUtil, parsing
 * here requires no particular id or issuer.
 */
package com.mirario.infras.security.utils;

import com.mirario.infras.crypto.cert.CertUtil;
import com.mirario.infras.crypto.sm.jsonwebtoken.Jwts;
import com.mirario.infras.security.configure.jwt.util.HttpUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.SignatureException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

public class JWTValidateUtil implements InitializingBean {

	private static final Logger logger = LoggerFactory.getLogger(JWTValidateUtil.class);

	@Value("${infras.security.jwt.key-alg:RSA}") // 默认使用 RSA; 国密算法使用: "SM2"
	private String keyAlg;

	@Value("${infras.security.jwt.public-key-pem:}")
	private String publicKeyPem;

	@Value("${infras.security.jwt.token.signing.key.url:}")
	private String signingKeyUrl;

	private PublicKey realPublicKey;

	@Override
	public void afterPropertiesSet() throws Exception {
		initKey();
	}

	public void initKey() {

		if (signingKeyUrl != null && signingKeyUrl.length() > 0) {
			HttpResponse httpResponse = null;
			try {
				httpResponse = HttpUtil.executeGet(signingKeyUrl);
				StringBuilder entityStringBuilder = new StringBuilder();
				BufferedReader b = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), 8 * 1024);
				String line = null;
				// readLine drops line breaks, so the lines of the body are joined with no
				// separator.
				while ((line = b.readLine()) != null) {
					entityStringBuilder.append(line);
				}
				logger.debug("Fetch response [{}]", entityStringBuilder.toString());
				publicKeyPem = entityStringBuilder.toString();
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage());
			} catch (UnsupportedOperationException e) {
				logger.error(e.getMessage());
			} catch (IOException e) {
				logger.error(e.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				if (httpResponse != null) {
					HttpUtil.close(httpResponse);
				}
			}
		}

		if (publicKeyPem != null && publicKeyPem.length() > 0) {
			try {

				CertUtil.initAlg(keyAlg);

				PublicKey pubKey = CertUtil.stringToPublicKey(publicKeyPem);
				// realPublicKey is assigned only on success, so if parsing fails during a reload
				// the earlier key stays in use.
				realPublicKey = CertUtil.getRealPublicKey(pubKey);
			} catch (NoSuchAlgorithmException e) {
				logger.error(e.getMessage());
			} catch (InvalidKeySpecException e) {
				logger.error(e.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		if (realPublicKey == null) {
			logger.warn("publicKey is null");
		}

		logger.info("publicKey is {}", realPublicKey);
	}

	public Claims getClaimsFromToken(String token) {
		int retry = 0;
		// on a signature mismatch the key is reloaded once and parsing is retried
		while (retry <= 1) {
			retry++;
			try {
				return Jwts.parser().setSigningKey(realPublicKey).parseClaimsJws(token)
						.getBody();
			} catch (SignatureException e) {
				initKey();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		return null;
	}

}
