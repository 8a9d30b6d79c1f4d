package DorteTro;

import java.nio.charset.StandardCharsets;

/**
 * The Salsa20 core: a 16-word state of four constant words, eight key words (a 16-byte key is
 * used twice), two nonce words and two counter words, and the double rounds that turn it into a
 * 64-byte key-stream block.
 */
class CipherCore {
  private static final byte[] SIGMA = "expand 32-byte k".getBytes(StandardCharsets.US_ASCII);
  private static final byte[] TAU = "expand 16-byte k".getBytes(StandardCharsets.US_ASCII);
  private static final int[] CONSTANT_WORDS = {0, 5, 10, 15};

  /**
   * Puts the key and the constants for its length (kept in constants) into the state, and returns
   * the index of the first nonce word.
   */
  static int setup(byte[] key, int[] state, byte[] constants) {
    if (key.length != 16 && key.length != 32) {
      throw new IllegalArgumentException("The key must be 16 or 32 bytes.");
    }
    System.arraycopy(key.length == 32 ? SIGMA : TAU, 0, constants, 0, 16);
    for (int i = 0; i < 4; i++) {
      state[CONSTANT_WORDS[i]] = word(constants, 4 * i);
      state[1 + i] = word(key, 4 * i);
      state[11 + i] = word(key, key.length - 16 + 4 * i);
    }
    return 6;
  }

  /**
   * Reads the nonce, counter and round count from the block (see BlockCipherBase) into the state
   * at nonceIndex and writes the key-stream block over it.
   */
  static void run(byte[] block, int[] state, byte[] constants, int nonceIndex) {
    for (int i = 0; i < 4; i++) {
      state[nonceIndex + i] = word(block, 4 * i);
    }
    int rounds = block[16];
    int[] x = state.clone();
    for (int round = 0; round < rounds; round += 2) {
      quarter(x, 0, 4, 8, 12);
      quarter(x, 5, 9, 13, 1);
      quarter(x, 10, 14, 2, 6);
      quarter(x, 15, 3, 7, 11);
      quarter(x, 0, 1, 2, 3);
      quarter(x, 5, 6, 7, 4);
      quarter(x, 10, 11, 8, 9);
      quarter(x, 15, 12, 13, 14);
    }
    for (int i = 0; i < 16; i++) {
      int value = x[i] + state[i];
      for (int b = 0; b < 4; b++) {
        block[4 * i + b] = (byte) (value >>> (8 * b));
      }
    }
  }

  private static void quarter(int[] x, int a, int b, int c, int d) {
    x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
    x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
    x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
    x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
  }

  private static int word(byte[] bytes, int offset) {
    return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
        | (bytes[offset + 3] & 0xff) << 24;
  }
}
