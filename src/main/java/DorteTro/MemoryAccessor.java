package DorteTro;

/**
 * Abstract base class for low level memory access.
 */
abstract class MemoryAccessor {

  /**
   * Read a word from a byte array.
   *
   * @param b       a byte array.
   * @param offset  the offset to start extracting the word.
   * @param numBits the number of bits in the word.
   *
   * @return the word read.
   */
  public abstract long getLongFromBytes(byte[] b, int offset, int numBits);

  /**
   * Copy a word into a byte array.
   *
   * @param word   the word to copy.
   * @param out    a byte array.
   * @param offset the offset in the byte array.
   * @param length the number of bytes to copy.
   */
  public abstract void copyToMemory(long word, byte[] out, int offset, int length);
}
