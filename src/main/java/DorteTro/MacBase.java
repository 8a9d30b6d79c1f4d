package DorteTro;

/**
 * A keyed hash: set the key, feed the data, take the result. The provider it runs on is
 * registered before the first one is made.
 */
abstract class MacBase {
  static {
    ProviderHandle.registerProvider("BCFIPS");
  }

  /** The size of the result in bits, or -1 where the algorithm is not known. */
  protected int digestBits;

  public abstract void setKey(byte[] key) throws CryptoException;

  public abstract void reset() throws CryptoException;

  protected abstract void update(byte[] in, int offset, int len) throws CryptoException;

  protected abstract byte[] doFinal() throws CryptoException;
}
