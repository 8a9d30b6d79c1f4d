package DorteTro;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class MacHash extends MacBase {

  private String  algorithm;
  private Mac     mac;
  private Key     key;
  private boolean hashingStarted;

  public MacHash(String algorithm) throws CryptoException {
    mac = null;
    key = null;
    this.algorithm = algorithm;
    hashingStarted = false;
    // An unrecognised or blank algorithm gives -1.
    digestBits     = getDigestBits(algorithm);
    reset();
  }

  /**
   * Set the key for this MAC instance.
   *
   * @param key the key to use.
   *
   * @throws CryptoException if the key is invalid.
   */
  @Override
  public void setKey(byte[] key) throws CryptoException {

    // The key can only change between a reset or doFinal and the first update. After that the Mac
    // is already initialised with the old key.
    if (hashingStarted) {
      throw new CryptoException("Cannot set key once hashing has begun.");
    }

    this.key = new SecretKeySpec(key, this.algorithm);
  }

  /**
   * Reset the state of this instance.
   *
   * @throws CryptoException if the hash class cannot be created and initialised.
   */
  @Override
  public void reset() throws CryptoException {
    try {
      // A fresh Mac is created here, but init is deferred to the first update, so a key set after
      // reset still takes effect.
      this.mac = Mac.getInstance(this.algorithm, "BCFIPS");
    } catch (Exception e) {
      throw new CryptoException(e.getMessage());
    }

    hashingStarted = false;
  }

  /**
   * Update the MAC instance with the given data.
   *
   * @param in     the data array.
   * @param offset the offset on which to start reading the data.
   * @param len    the amount of data to include in the update.
   *
   * @throws CryptoException if the MAC instance has not been initialised.
   */
  @Override
  protected void update(byte[] in, int offset, int len)
      throws CryptoException {

    // Each round is initialised lazily with the current key. A null key makes init fail, and that
    // failure is rethrown as CryptoException.
    if (!hashingStarted) {
      hashingStarted = true;
      try {
        this.mac.init(key);
      } catch (Exception e) {
        throw new CryptoException(e.getMessage());
      }
    }

    mac.update(in, offset, len);
  }

  /**
   * Compute the final output of the MAC instance.
   *
   * @return a byte array holding the result of the computations
   */
  @Override
  protected byte[] doFinal() throws CryptoException {
    // Clearing the flag makes the next update re-initialise, so setKey is allowed again.
    hashingStarted = false;
    return this.mac.doFinal();
  }


  // get the digest bits from algorithm string
  private static int getDigestBits(String algorithm) {

    // The suffixes are compared ignoring case, so HmacSHA256 and hmacsha256 both give 256; any
    // other name gives -1.
    if (StringUtils.isBlank(algorithm)) {
      return -1;
    } else if (StringUtils.endsWith(algorithm, "sha1", true))	{
      return 160;
    } else if (StringUtils.endsWith(algorithm, "sha256", true))	{
      return 256;
    } else if (StringUtils.endsWith(algorithm, "sha224", true))	{
      return 224;
    } else if (StringUtils.endsWith(algorithm, "sha384", true))	{
      return 384;
    } else if (StringUtils.endsWith(algorithm, "sha512", true))	{
      return 512;
    } else if (StringUtils.endsWith(algorithm, "md5", true))	{
      return 128;
    } else {
      return -1;
    }
  }

}
