package DorteTro;

/**
 * Stream cipher that generates its key stream block by block.
 */
class BlockStreamCipher extends BlockCipherBase {

  private int[] stateWords;
  private byte[] outputBlock;
  private int outputOffset;

  /**
   * Create a new stream block cipher.
   *
   * @param key    the key for the cipher.
   * @param nonce  The nonce or salt.
   * @param rounds The number of core rounds to use.
   */
  BlockStreamCipher(byte[] key, byte[] nonce, int rounds, int blockSize, int tagSize) {
    super(nonce, 8, 8, rounds, blockSize, tagSize);
    this.stateWords = new int[16];
    this.outputBlock = new byte[16];
    this.outputOffset = CipherCore.setup(key, this.stateWords, this.outputBlock);

    // The key and nonce are both supplied at construction, so the cipher is usable at once.
    this.keyed = true;
    this.ivSet = true;
  }

  /**
   * Generates the next stream block.
   */
  @Override
  protected void generateBlock() throws Exception {
    // Every block uses the offset fixed at setup; it is not advanced here.
    CipherCore.run(this.workBlock, this.stateWords, this.outputBlock, this.outputOffset);
  }
}
