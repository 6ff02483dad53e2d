/*
 * Hashes passwords with PBKDF2 over HMAC-SM3 and checks them against stored values. encode builds
 * a salt of the form {iterations$random}, derives a digest from it and appends that digest as hex.
 * matches reads back the braced prefix, derives again with the same salt and compares bytes in
 * constant time. A $ in the salt selects the iterated scheme; otherwise one plain SM3 hash of
 * password plus salt is used, and upgradeEncoding flags such values for re-encoding.
 */
package com.mirario.infras.crypto.sm.password;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.springframework.security.crypto.keygen.Base64StringKeyGenerator;
import org.springframework.security.crypto.keygen.StringKeyGenerator;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.zz.gmhelper.SM3Util;

/**
 * SM3 加盐密码编码器：PBKDF2(HMAC-SM3) 迭代 ITERATIONS 次，存为 {迭代次数$盐值} 加十六进制摘要；
 * 旧的 {盐值} 加一次 SM3 摘要与无盐的摘要仍可校验
 */
public class SM3PasswordEncoder implements PasswordEncoder {
    private static final String PREFIX = "{";
    private static final String SUFFIX = "}";
    // Base64 盐值中没有 $，有 $ 的盐值以迭代次数开头
    private static final String ITERATIONS_SEPARATOR = "$";
    private static final int ITERATIONS = 100000;

    /**
     * Supplies the random part of each salt as Base64 text, which contains no $ or } characters.
     */
    private StringKeyGenerator saltGenerator;

    public SM3PasswordEncoder() {
        this.saltGenerator = new Base64StringKeyGenerator();
    }

    @Override
    public String encode(CharSequence rawPassword) {
        // 给密码加上盐值，盐值带有迭代次数
        String salt = PREFIX + ITERATIONS + ITERATIONS_SEPARATOR + saltGenerator.generateKey() + SUFFIX;
        return hash(salt, rawPassword);
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        // 从待验证的encodedPassword中抽离盐值
        String salt = extractSalt(encodedPassword);
        return verify(salt, rawPassword, encodedPassword);
    }

    @Override
    public boolean upgradeEncoding(String encodedPassword) {
        // 一次 SM3 摘要的旧值在登录后改存为迭代的摘要
        return !extractSalt(encodedPassword).contains(ITERATIONS_SEPARATOR);
    }

    private boolean verify(String salt, CharSequence rawPassword, String encodedPassword) {
        try {
            // The hex after the salt is the stored digest; for an unsalted value the salt is
            // empty, so the whole string is compared.
            return MessageDigest.isEqual(digest(salt, rawPassword), ByteUtils.fromHexString(encodedPassword.substring(salt.length())));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return false;
    }

    private String hash(String salt, CharSequence rawPassword) {
        try {
            byte[] encoded = digest(salt, rawPassword);
            String hexEncoded = ByteUtils.toHexString(encoded);
            return salt + hexEncoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return null;
    }

    private byte[] digest(String salt, CharSequence rawPassword) throws UnsupportedEncodingException {
        int separator = salt.indexOf(ITERATIONS_SEPARATOR);
        if (separator < 0) {
            // 旧值：盐值接在密码之后，求一次 SM3 摘要
            String saltedPass = rawPassword + salt;
            return SM3Util.hash(saltedPass.getBytes("UTF-8"));
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SM3Digest());
        generator.init(rawPassword.toString().getBytes("UTF-8"), salt.getBytes("UTF-8"),
                Integer.parseInt(salt.substring(PREFIX.length(), separator)));
        // 256 bits give 32 bytes, stored as 64 hex characters.
        return ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
    }

    private String extractSalt(String prefixEncodedPassword) {
        int start = prefixEncodedPassword.indexOf(PREFIX);
        // A value that does not start with { counts as unsalted and gets an empty salt.
        if (start != 0) {
            return "";
        }
        // The first } closes the salt, because the generated part holds no braces.
        int end = prefixEncodedPassword.indexOf(SUFFIX, start);
        if (end < 0) {
            return "";
        }
        return prefixEncodedPassword.substring(start, end + 1);
    }
}
