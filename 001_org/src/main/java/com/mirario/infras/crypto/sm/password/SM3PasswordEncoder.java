package com.mirario.infras.crypto.sm.password;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.springframework.security.crypto.keygen.Base64StringKeyGenerator;
import org.springframework.security.crypto.keygen.StringKeyGenerator;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.zz.gmhelper.SM3Util;

/**
 * SM3 加盐密码编码器
 */
public class SM3PasswordEncoder implements PasswordEncoder {
    private static final String PREFIX = "{";
    private static final String SUFFIX = "}";

    private StringKeyGenerator saltGenerator;

    public SM3PasswordEncoder() {
        this.saltGenerator = new Base64StringKeyGenerator();
    }

    @Override
    public String encode(CharSequence rawPassword) {
        // 给密码加上盐值
        String salt = PREFIX + saltGenerator.generateKey() + SUFFIX;
        return hash(salt, rawPassword);
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        // 从待验证的encodedPassword中抽离盐值
        String salt = extractSalt(encodedPassword);
        return verify(salt, rawPassword, encodedPassword);
    }

    private boolean verify(String salt, CharSequence rawPassword, String encodedPassword) {
        String rawWithSalt = rawPassword + salt;
        try {
            // Skipping the salt prefix leaves the hex digest, so "{abc}9f..." yields "9f...".
            return SM3Util.verify(rawWithSalt.getBytes("UTF-8"), ByteUtils.fromHexString(encodedPassword.substring(salt.length())));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return false;
    }

    private String hash(String salt, CharSequence rawPassword) {
        // The salt goes after the password, and verify must append it the same way.
        String saltedPass = rawPassword + salt;

        try {
            byte[] encoded = SM3Util.hash(saltedPass.getBytes("UTF-8"));
            String hexEncoded = ByteUtils.toHexString(encoded);
            // The stored form is the braced salt followed by the hex SM3 digest.
            return salt + hexEncoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return null;
    }

    private String extractSalt(String prefixEncodedPassword) {
        int start = prefixEncodedPassword.indexOf(PREFIX);
        // Without a leading brace there is no salt, and the whole string is treated as the hex
        // digest.
        if (start != 0) {
            return "";
        }
        // Base64 salts contain no braces, so the first closing brace ends the salt.
        int end = prefixEncodedPassword.indexOf(SUFFIX, start);
        if (end < 0) {
            return "";
        }
        return prefixEncodedPassword.substring(start, end + 1);
    }
}
