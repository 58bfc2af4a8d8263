/*
 * Encrypts and decrypts strings and byte arrays with AES under one fixed 16-byte class key, and
 * converts between bytes and uppercase hex. encrypt turns text into bytes with the platform
 * default charset, encrypts them and hex-encodes the result, and decrypt reverses those steps. A
 * string therefore round-trips only where both sides share the same default charset. Each encrypt
 * or decrypt call builds its own Cipher, so calls share no cipher state.
 */
package com.valtarel.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES crypto utils.
 */
public class AESHelper {

	//- A constant key for encrypting and decrypting
	
	private final static byte[] key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	public static String encrypt(String input)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// Ciphertext comes back as hex with two characters per byte, so a 16-byte ciphertext
		// becomes a 32-character string.
		return AESHelper.toHex(encryptBytes(getKeyBytes(), input.getBytes()));
	}
	
	public static byte[] encryptBlob(byte[] input) 
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		return encryptBytes(getKeyBytes(), input);
	}
	
	public static String decrypt(String input)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// Expects hex as produced by encrypt; a character that is not a hex digit makes toByte
		// throw NumberFormatException before any decryption happens.
		byte[] result = decryptBytes(AESHelper.toByte(input));
		return new String(result);
	}
	
	public static byte[] decryptBlob(byte[] input) 
		throws InvalidKeyException,
		NoSuchAlgorithmException,
		BadPaddingException,
		IllegalBlockSizeException,
		NoSuchPaddingException {
		return decryptBytes(input);
	}
	
	private static byte[] getKeyBytes() {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		return keySpec.getEncoded();
	}

	private static byte[] encryptBytes(byte[] keyBytes, byte[] input)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);

		return cipher.doFinal(input);
	}

	private static byte[] decryptBytes(byte[] encryptedBytes)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException {
		// Reads the key field directly, while encryption passes getKeyBytes(); both give the same
		// 16 bytes, and that length selects AES-128.
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		
		cipher.init(Cipher.DECRYPT_MODE, keySpec);

		return cipher.doFinal(encryptedBytes);
	}
	
	public static byte[] toByte(String encryptedString)
	{
		// An odd length drops the last character and an empty string yields an empty array; "FF"
		// parses to 255, which byteValue narrows to -1.
		int length = encryptedString.length() / 2;
		byte[] results = new byte[length];

		for (int i = 0; i < length; i++)
			results[i] = Integer.valueOf(encryptedString.substring(i * 2, i * 2 + 2), 16).byteValue();

		return results;
	}
	
	public static String toHex(byte[] asBytes) {
		// A null array gives an empty string instead of an exception.
		if (asBytes == null) {
			return "";
		}
		StringBuffer r = new StringBuffer(asBytes.length * 2);
		for (int i = 0; i < asBytes.length; i++) {
			AESHelper.appendHexByte(r, asBytes[i]);
		}
		return r.toString();
	}

	private   static final String hexChar = "0123456789ABCDEF";

	private static void appendHexByte(StringBuffer r, byte b) {
		
	  // The mask after the shift undoes sign extension: for byte -1, b >> 4 is -1 and & 0xf gives
	  // 15, so the pair is "FF".
	  r.append(hexChar.charAt((b >> 4) & 0xf)).append(hexChar.charAt(b & 0xf)); 

	}
}
