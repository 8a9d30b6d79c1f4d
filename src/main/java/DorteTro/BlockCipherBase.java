package DorteTro;

/**
 * A stream cipher in counter mode: each key-stream block is made from the nonce and a 64-bit
 * block counter, and XORed into the data. Before generateBlock, the work block holds the nonce,
 * the counter (little-endian) and, in the byte after them, the round count; generateBlock
 * replaces it with the key-stream block.
 */
abstract class BlockCipherBase {
  protected final byte[] nonce;
  protected final int rounds;
  protected final int blockSize;
  protected final int tagSize;
  protected byte[] workBlock;
  protected boolean keyed;
  protected boolean ivSet;
  private long counter;
  private int used;

  BlockCipherBase(byte[] nonce, int nonceSize, int counterSize, int rounds, int blockSize, int tagSize) {
    if (nonce == null || nonce.length != nonceSize) {
      throw new IllegalArgumentException("The nonce must be " + nonceSize + " bytes.");
    }
    this.nonce = nonce.clone();
    this.rounds = rounds;
    this.blockSize = blockSize;
    this.tagSize = tagSize;
    this.workBlock = new byte[Math.max(blockSize, nonceSize + counterSize + 1)];
    this.used = blockSize;
  }

  protected abstract void generateBlock() throws Exception;

  /** Encrypts or decrypts (the same operation) data, going on from where the last call ended. */
  public byte[] process(byte[] data) throws CryptoException {
    if (!keyed || !ivSet) {
      throw new CryptoException("The cipher has no key or nonce.");
    }
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      if (used == blockSize) {
        nextBlock();
      }
      out[i] = (byte) (data[i] ^ workBlock[used++]);
    }
    return out;
  }

  private void nextBlock() throws CryptoException {
    System.arraycopy(nonce, 0, workBlock, 0, nonce.length);
    for (int i = 0; i < 8; i++) {
      workBlock[nonce.length + i] = (byte) (counter >>> (8 * i));
    }
    workBlock[nonce.length + 8] = (byte) rounds;
    try {
      generateBlock();
    } catch (Exception e) {
      throw new CryptoException(e.getMessage());
    }
    counter++;
    used = 0;
  }
}
