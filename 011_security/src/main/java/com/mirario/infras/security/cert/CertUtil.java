/*
 * Reads RSA public and private keys from PEM text using crypto CertUtil's pemToBytes. It always
 * uses the RSA KeyFactory, so it ignores the algorithm chosen by that class's initAlg.
 */
package com.mirario.infras.security.cert;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA 密钥的 PEM 读取，PEM 可带或不带 BEGIN/END 行与换行（由 crypto 的 CertUtil 解码）
 */
public abstract class CertUtil {

	private CertUtil() {
	}

	public static RSAPublicKey stringToPublicKey(String publicKeyPem)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// An RSA KeyFactory produces RSA key types, which is why the cast holds.
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(com.mirario.infras.crypto.cert.CertUtil.pemToBytes(publicKeyPem)));
	}

	public static RSAPrivateKey stringToPrivateKey(String privateKeyPemPKCS8)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(com.mirario.infras.crypto.cert.CertUtil.pemToBytes(privateKeyPemPKCS8)));
	}
}
