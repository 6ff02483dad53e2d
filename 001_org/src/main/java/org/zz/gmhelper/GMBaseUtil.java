/*
 * Registers the Bouncy Castle provider when this class first initializes.
 */
package org.zz.gmhelper;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GMBaseUtil {
	static {
		Security.addProvider(new BouncyCastleProvider());
	}
}
