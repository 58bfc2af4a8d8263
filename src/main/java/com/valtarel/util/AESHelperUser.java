/*
 * Encrypts and decrypts with AES under a per-instance key that setKeyValue derives from a caller's
 * string, and converts between bytes and uppercase hex. setKeyValue must run before any other
 * crypto method because each of them reads the key field. setCipher then caches an encrypting
 * Cipher, so encryptBlobFast can reuse it instead of building one per call. The other methods
 * build a fresh Cipher each time from the current key.
 */
package com.valtarel.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES crypto utils.
 */
public class AESHelperUser {

	//- Key derived from the value given to setKeyValue
	private byte[] key;

	private Cipher cipher;
	
	public void setKeyValue(String keyVal) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		// A fixed suffix is appended before hashing, and the text is encoded as UTF-8 so the same
		// string gives the same key on any device.
		key = (keyVal+"SALT_PLACEHOLDER").getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		key = sha.digest(key);
		// SHA-1 yields 20 bytes, so the last 4 are dropped here.
		key = Arrays.copyOf(key, 16); // use only first 128 bit
	}

	/**
	 * Captures the key as it is at this call: a later setKeyValue does not affect encryptBlobFast
	 * until setCipher runs again.
	 */
	public void setCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] keyBytes = getKeyBytes();

		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	}
	
	public byte[] encryptBlobFast(byte[] input) throws BadPaddingException,	IllegalBlockSizeException {
		// Throws NullPointerException if setCipher has not run. doFinal returns the cipher to its
		// initialised state, so the same instance can encrypt the next blob.
		return cipher.doFinal(input);
	}
	
	public byte[] encryptBlob(byte[] input) 
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		return encryptBytes(getKeyBytes(), input);
	}

	public String encrypt(String input)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		return toHex(encryptBytes(getKeyBytes(), input.getBytes()));
	}

	public String decrypt(String input)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// Hex is decoded back to bytes and then to text with the platform default charset,
		// mirroring input.getBytes() in encrypt.
		byte[] result = decryptBytes(toByte(input));
		return new String(result);
	}

	public byte[] decryptBlob(byte[] input) 
		throws InvalidKeyException,
		NoSuchAlgorithmException,
		BadPaddingException,
		IllegalBlockSizeException,
		NoSuchPaddingException {
		return decryptBytes(input);
	}

	private byte[] getKeyBytes() {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		return keySpec.getEncoded();
	}

	private byte[] encryptBytes(byte[] keyBytes, byte[] input)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		// This local Cipher shadows the field, so encryptBlob and encrypt never use or change the
		// one cached by setCipher.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);

		return cipher.doFinal(input);
	}

	private byte[] decryptBytes(byte[] encryptedBytes)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE, keySpec);

		return cipher.doFinal(encryptedBytes);
	}

	public byte[] toByte(String encryptedString)
	{
		int length = encryptedString.length() / 2;
		byte[] results = new byte[length];

		for (int i = 0; i < length; i++)
			results[i] = Integer.valueOf(encryptedString.substring(i * 2, i * 2 + 2), 16).byteValue();

		return results;
	}

	public String toHex(byte[] asBytes) {
		if (asBytes == null) {
			return "";
		}
		StringBuffer r = new StringBuffer(asBytes.length * 2);
		for (int i = 0; i < asBytes.length; i++) {
			appendHexByte(r, asBytes[i]);
		}
		return r.toString();
	}

	private   static final String hexChar = "0123456789ABCDEF";

	private void appendHexByte(StringBuffer r, byte b) {

		// Masking with 0xf after the shift drops the sign bits: byte 0x9A (-102) gives 9 and then
		// 10, appending "9A".
		r.append(hexChar.charAt((b >> 4) & 0xf)).append(hexChar.charAt(b & 0xf)); 

	}
}
