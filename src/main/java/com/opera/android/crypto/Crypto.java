/*
 * Exposes JCA primitives as static methods marked for native callers: HMAC, PBKDF2 key derivation,
 * AES-CBC encryption and decryption, SHA-256 and public-key signature checks. Each method catches
 * its checked crypto exceptions and reports failure by returning null, or false for verify,
 * instead of throwing. Signature checks take three calls in order: initVerify builds a Signature
 * object, update feeds it data one or more times, and verify checks the signature bytes against
 * everything fed so far.
 */
package com.opera.android.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.CalledByNative;
import unnamed.NativeClass;

@NativeClass
class Crypto {

	@CalledByNative
	private static byte[] signHMAC(int hashAlgorithm, byte[] key, byte[] data) {
		// Only the value 1 selects HMAC-SHA1; any other value, such as 0 or 2, selects
		// HMAC-SHA256, and Mac.getInstance reuses the algorithm name set here.
		SecretKey keySpec =
				new SecretKeySpec(key, hashAlgorithm == 1 ? "HmacSHA1" : "HmacSHA256");
		Mac mac = null;
		byte[] result = null;
		try {
			mac = Mac.getInstance(keySpec.getAlgorithm());
			mac.init(keySpec);
			result = mac.doFinal(data);
		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	@CalledByNative
	private static byte[] deriveKey(String seed, byte[] info, int rounds, int desiredKeyLength) {
		byte[] result = null;
		try {
			// PBEKeySpec takes the key length in bits, so a desiredKeyLength of 256 yields a
			// 32-byte key; info serves as the salt and rounds as the iteration count.
			result = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(
							new PBEKeySpec(seed.toCharArray(), info, rounds, desiredKeyLength))
					.getEncoded();
		} catch (InvalidKeySpecException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	@CalledByNative
	private static byte[] crypt(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
		IvParameterSpec ips = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		byte[] result = null;
		try {
			// CBC needs the IV to be one 16-byte AES block; a wrong-length IV, key or ciphertext,
			// or bad padding on decrypt, ends in a null result.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec, ips);
			result = cipher.doFinal(data);
		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (InvalidAlgorithmParameterException e) {
		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
		return result;
	}

	@CalledByNative
	private static Signature initVerify(String signatureAlgorithm, String keyAlgorithm,
			byte[] key) {
		Signature result = null;
		try {
			result = Signature.getInstance(signatureAlgorithm);
			// The key bytes must be a DER X.509 SubjectPublicKeyInfo encoding whose key type
			// matches keyAlgorithm.
			result.initVerify(KeyFactory.getInstance(keyAlgorithm)
					.generatePublic(new X509EncodedKeySpec(key)));
		} catch (NoSuchAlgorithmException e) {
			result = null;
		} catch (InvalidKeySpecException e) {
			result = null;
		} catch (InvalidKeyException e) {
			result = null;
		}
		return result;
	}

	@CalledByNative
	private static void update(Signature signature, byte[] data) {
		try {
			signature.update(data);
		} catch (SignatureException e) {
		}
	}

	@CalledByNative
	private static boolean verify(Signature signature, byte[] sig) {
		boolean res = false;
		try {
			// Under the JCA contract verify also resets the object to its just-initialized state,
			// so it can be reused after another round of update calls.
			res = signature.verify(sig);
		} catch (SignatureException e) {
		}
		return res;
	}

	@CalledByNative
	private static byte[] sha256(byte[] data) {
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			result = md.digest(data);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

}
