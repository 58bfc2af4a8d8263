/*
 * Encrypts and decrypts byte arrays with a 16-byte key, working on pairs of 32-bit words. encrypt
 * packs the input big endian into ints after a leading length word, scrambles every pair after
 * that word and unpacks to bytes; decrypt packs, unscrambles and cuts the output back to the
 * stored length. The length word itself is left unscrambled.
 */
package com.valtarel.util;

/**
 * Tiny Encryption Algorithm (32 cycles, 128-bit key) over byte arrays. encrypt prefixes the
 * plain length (4 bytes, big endian) and pads to whole 8-byte blocks; decrypt reverses it.
 * Used for the encrypted chart tiles and the local purchase inventory file.
 */
public class TEA {
	private static final int DELTA = 0x9E3779B9;
	private static final int CYCLES = 32;
	/**
	 * The key as four ints, each built from four key bytes with the first byte lowest.
	 */
	private final int[] S = new int[4];

	/**
	 * @param key at least 16 bytes; only the first 16 are used
	 */
	public TEA(byte[] key) {
		if (key == null)
			throw new RuntimeException("Invalid key: Key was null");
		if (key.length < 16)
			throw new RuntimeException("Invalid key: Length was less than 16 bytes");
		for (int off = 0, i = 0; i < 4; i++) {
			S[i] = (key[off++] & 0xff) | ((key[off++] & 0xff) << 8) | ((key[off++] & 0xff) << 16)
					| ((key[off++] & 0xff) << 24);
		}
	}

	public byte[] encrypt(byte[] clear) {
		// Whole 8-byte blocks counted as ints: 10 bytes give 2 blocks, so 4 ints; with the length
		// word, 20 output bytes.
		int paddedSize = ((clear.length / 8) + (((clear.length % 8) == 0) ? 0 : 1)) * 2;
		int[] buffer = new int[paddedSize + 1];
		buffer[0] = clear.length;
		pack(clear, buffer, 1);
		brew(buffer);
		return unpack(buffer, 0, buffer.length * 4);
	}

	public byte[] decrypt(byte[] crypt) {
		// Accepts only an odd number of whole ints, the length word plus pairs: 20 bytes pass, 16
		// or 22 do not.
		if (crypt.length % 4 != 0 || (crypt.length / 4) % 2 != 1)
			throw new IllegalArgumentException("Invalid encrypted data length " + crypt.length);
		int[] buffer = new int[crypt.length / 4];
		pack(crypt, buffer, 0);
		unbrew(buffer);
		// Starts after the length word and returns exactly the stored number of bytes, dropping
		// the zero padding.
		return unpack(buffer, 1, buffer[0]);
	}

	private void brew(int[] buf) {
		int i, v0, v1, sum, n;
		i = 1;
		while (i < buf.length) {
			n = CYCLES;
			v0 = buf[i];
			v1 = buf[i + 1];
			sum = 0;
			while (n-- > 0) {
				sum += DELTA;
				v0 += ((v1 << 4) + S[0] ^ v1) + (sum ^ (v1 >>> 5)) + S[1];
				v1 += ((v0 << 4) + S[2] ^ v0) + (sum ^ (v0 >>> 5)) + S[3];
			}
			buf[i] = v0;
			buf[i + 1] = v1;
			i += 2;
		}
	}

	private void unbrew(int[] buf) {
		int i, v0, v1, sum, n;
		i = 1;
		while (i < buf.length) {
			n = CYCLES;
			v0 = buf[i];
			v1 = buf[i + 1];
			// Equals 32 additions of DELTA with int wraparound, the sum that brew's last cycle
			// reached.
			sum = DELTA * CYCLES;
			while (n-- > 0) {
				// Undoes brew's steps in reverse order: each step only adds a value computed from
				// the other half, the key and the sum, so subtracting them newest first restores
				// both halves.
				v1 -= ((v0 << 4) + S[2] ^ v0) + (sum ^ (v0 >>> 5)) + S[3];
				v0 -= ((v1 << 4) + S[0] ^ v1) + (sum ^ (v1 >>> 5)) + S[1];
				sum -= DELTA;
			}
			buf[i] = v0;
			buf[i + 1] = v1;
			i += 2;
		}
	}

	private void pack(byte[] src, int[] dest, int destOffset) {
		int i = 0, shift = 24;
		int j = destOffset;
		dest[j] = 0;
		while (i < src.length) {
			dest[j] |= ((src[i] & 0xff) << shift);
			if (shift == 0) {
				shift = 24;
				j++;
				// When src fills dest exactly, j ends one past the end, and this check avoids
				// writing there.
				if (j < dest.length)
					dest[j] = 0;
			} else {
				shift -= 8;
			}
			i++;
		}
	}

	private byte[] unpack(int[] src, int srcOffset, int destLength) {
		byte[] dest = new byte[destLength];
		int i = srcOffset;
		int count = 0;
		for (int j = 0; j < destLength; j++) {
			dest[j] = (byte) ((src[i] >> (24 - (8 * count))) & 0xff);
			count++;
			if (count == 4) {
				count = 0;
				i++;
			}
		}
		return dest;
	}
}
