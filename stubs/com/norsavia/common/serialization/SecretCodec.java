// Working replacement, written for this project, of the maker's secret-field codec (their
// library can't be had): a reversible AES cipher for @GriffinSecret strings in design files.
package com.norsavia.common.serialization;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecretCodec {
	private static final int IV_LENGTH = 12;
	private static final SecretKeySpec KEY = makeKey();

	private SecretCodec() {
	}

	private static SecretKeySpec makeKey() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest("design file secret fields".getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Base64 of a random IV followed by the AES/GCM cipher text; null stays null. */
	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String decrypt(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			byte[] in = Base64.getDecoder().decode(encoded);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException ex) {
			throw new IllegalStateException("Cannot decrypt secret field", ex);
		}
	}
}
