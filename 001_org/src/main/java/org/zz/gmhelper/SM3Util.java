/*
 * Computes the 32-byte SM3 digest of a byte array with Bouncy Castle and checks data against a
 * given digest.
 */
package org.zz.gmhelper;

import java.util.Arrays;

import org.bouncycastle.crypto.digests.SM3Digest;

public class SM3Util extends GMBaseUtil {

	/**
	 * 计算 SM3 摘要
	 */
	public static byte[] hash(byte[] srcData) {
		SM3Digest digest = new SM3Digest();
		digest.update(srcData, 0, srcData.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}

	/**
	 * 校验数据的 SM3 摘要
	 */
	public static boolean verify(byte[] srcData, byte[] sm3Hash) {
		// Arrays.equals returns false for a digest of the wrong length or for a null sm3Hash.
		return Arrays.equals(hash(srcData), sm3Hash);
	}
}
