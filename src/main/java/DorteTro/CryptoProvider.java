/*
 * Declares the operations of a crypto engine on byte blocks. keyName and rsaKeyName name key pairs
 * of the KeyConfig passed to setConfig, which KeyConfig looks up ignoring case, and failures
 * surface as CryptoException.
 */
package DorteTro;

/**
 * Encrypts, decrypts, signs and verifies data with the named keys of its configuration.
 */
public interface CryptoProvider {
    void setConfig(KeyConfig config) throws CryptoException;

    KeyConfig getConfig();

    void reset();

    byte[] encryptBlock(byte[] unencryptedData, boolean isPublicEncryption, byte[] iv, String algorithm, String keyName) throws CryptoException;

    byte[] decryptBlock(byte[] encryptedData, boolean isPublicEncryption, byte[] iv, String algorithm, String keyName) throws CryptoException;

    byte[] signBlock(byte[] unsignedData, String hashAlgorithm, boolean encryptHash, String rsaKeyName, int padding) throws CryptoException;

    boolean verifyBlock(byte[] signature, byte[] unsignedData, String hashAlgorithm, boolean decryptSignature, String rsaKeyName, int padding, boolean acceptAllContainers) throws CryptoException;
}
