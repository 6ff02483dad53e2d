/*
 * Reads RSA or SM2 keys from PEM text and writes public keys back to PEM. A static algorithm
 * setting, "RSA" unless initAlg changes it, is shared by every caller and picks the KeyFactory
 * that initKeyFromPem and stringToPublicKey use, so initAlg has to run before keys are read.
 * pemToBytes is the one decoding step under both readers. For "SM2" the keys are read as EC keys
 * through the Bouncy Castle provider.
 */
package com.mirario.infras.crypto.cert;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.zz.gmhelper.GMBaseUtil;

/**
 * 证书与密钥工具：RSA，或国密 SM2（SM2 曲线上的 EC 密钥，经 Bouncy Castle 读取）
 */
public class CertUtil extends GMBaseUtil {

    /**
     * Compared exactly and case-sensitively, so "sm2" falls through to
     * KeyFactory.getInstance("sm2").
     */
    private static final String ALG_SM2 = "SM2";

    /**
     * Process-wide and not per key pair: a later initAlg call changes how every subsequent read in
     * the JVM is done.
     */
    private static String alg = "RSA";

    /**
     * 设置其他方法使用的密钥算法："RSA" 或 "SM2"
     */
    public static void initAlg(String keyAlg) {
        alg = keyAlg;
    }

    /**
     * 从 X.509 公钥 PEM 与 PKCS#8 私钥 PEM 读取密钥对；任一为空时返回 null
     */
    public static KeyPair initKeyFromPem(String publicKeyPem, String privateKeyPemPKCS8)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, IOException {
        // Whitespace-only text counts as empty, so "  " for either PEM also gives null rather than
        // an exception.
        if (isEmpty(publicKeyPem) || isEmpty(privateKeyPemPKCS8)) {
            return null;
        }
        // The private key is read before the public key, so a bad private PEM fails first even
        // when the public PEM is also bad.
        PrivateKey privateKey = keyFactory().generatePrivate(new PKCS8EncodedKeySpec(pemToBytes(privateKeyPemPKCS8)));
        return new KeyPair(stringToPublicKey(publicKeyPem), privateKey);
    }

    /**
     * 验签使用的公钥：密钥已由当前算法的 KeyFactory 读出，直接使用
     */
    public static PublicKey getRealPublicKey(PublicKey publicKey) {
        return publicKey;
    }

    /**
     * 签名使用的私钥：密钥已由当前算法的 KeyFactory 读出，直接使用
     */
    public static PrivateKey getRealPrivateKey(PrivateKey privateKey, PublicKey publicKey) {
        return privateKey;
    }

    public static String publicKeyToPem(PublicKey publicKey) {
        // The MIME encoder breaks the Base64 into 64-character lines joined by "\n" and adds no
        // separator after the last line, so "\n" is written before the END line.
        String base64 = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(publicKey.getEncoded());
        return "-----BEGIN PUBLIC KEY-----\n" + base64 + "\n-----END PUBLIC KEY-----\n";
    }

    public static PublicKey stringToPublicKey(String publicKeyPem)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        return keyFactory().generatePublic(new X509EncodedKeySpec(pemToBytes(publicKeyPem)));
    }

    private static KeyFactory keyFactory() throws NoSuchAlgorithmException, NoSuchProviderException {
        // KeyFactory.getInstance with a provider name throws NoSuchProviderException when no
        // provider of that name is registered in the JVM.
        if (ALG_SM2.equals(alg)) {
            return KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        }
        return KeyFactory.getInstance(alg);
    }

    /**
     * PEM 可带或不带 BEGIN/END 行与换行
     */
    public static byte[] pemToBytes(String pem) throws InvalidKeySpecException {
        try {
            // The regex drops lines such as "-----BEGIN PUBLIC KEY-----", and the MIME decoder
            // skips line breaks and other characters outside the Base64 alphabet; a null pem
            // throws NullPointerException here.
            return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        } catch (IllegalArgumentException e) {
            // Malformed Base64 becomes the checked key-spec exception, so callers handle one
            // exception type for bad input.
            throw new InvalidKeySpecException(e);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
