package com.qualara.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords that the installers write into configuration files.
 */
public class SwordFish {

	private static final byte[] KEY = "qualara.swordfish".getBytes(StandardCharsets.UTF_8);

	/**
	 * Encrypts the text with Blowfish and returns the result as Base64 text.
	 */
	public static String encrypt(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
