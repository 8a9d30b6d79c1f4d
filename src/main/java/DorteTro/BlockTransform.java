package DorteTro;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * CAST-128 (RFC 2144) on one 8-byte block. The 16 masking and 16 rotation subkeys, and the
 * S-boxes they come from, are those of the CAST5 cipher of BCFIPS, which this hands the block
 * to: the schedule buffers hold the key that BCFIPS expands (its bytes in the byte buffer, its
 * length in the first word).
 */
class BlockTransform {
	static {
		ProviderHandle.registerProvider("BCFIPS");
	}

	/**
	 * Keeps the key (5 to 16 bytes) for the schedule and returns the round count: 12 for keys of
	 * up to 80 bits, 16 for longer ones.
	 */
	static int expandKey(byte[] key, int[] words, byte[] bytes) {
		if (key.length < 5 || key.length > 16) {
			throw new IllegalArgumentException("A CAST-128 key has 40 to 128 bits.");
		}
		System.arraycopy(key, 0, bytes, 0, key.length);
		words[0] = key.length;
		return key.length <= 10 ? 12 : 16;
	}

	private static void run(int mode, byte[] block, int[] words, byte[] bytes, int rounds) throws Exception {
		Cipher cipher = Cipher.getInstance("CAST5/ECB/NoPadding", "BCFIPS");
		cipher.init(mode, new SecretKeySpec(bytes, 0, words[0], "CAST5"));
		cipher.doFinal(block, 0, 8, block, 0);
	}

	static void transformBlock(byte[] block, int[] words, byte[] bytes, int rounds) throws Exception {
		run(Cipher.ENCRYPT_MODE, block, words, bytes, rounds);
	}

	static void reverseBlock(byte[] block, int[] words, byte[] bytes, int rounds) throws Exception {
		run(Cipher.DECRYPT_MODE, block, words, bytes, rounds);
	}
}
