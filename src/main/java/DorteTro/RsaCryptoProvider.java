/*
 * Implements CryptoProvider by delegating each cryptographic operation to a CryptoEngine created
 * for "RSA". Calls made before setConfig run on the engine built at construction, next to a new
 * KeyConfig. The stream and verify methods pass their arguments to the engine in a different order
 * from their own signatures.
 */
package DorteTro;

import java.io.InputStream;

public class RsaCryptoProvider implements CryptoProvider {
    CryptoEngine rsa = new CryptoEngine("RSA");
    KeyConfig config = new KeyConfig();

    @Override
    public void setConfig(KeyConfig config)
            throws CryptoException {
        // A new engine is built rather than reconfiguring the old one, and config is stored only
        // after configure returns without throwing.
        this.rsa = new CryptoEngine("RSA");
        this.rsa.configure(config);

        this.config = config;
    }

    @Override
    public KeyConfig getConfig() {
        return this.config;
    }

    @Override
    public void reset() {
        this.rsa.reset();
    }

    @Override
    public byte[] encryptBlock(byte[] unencryptedData, boolean isPublicEncryption, byte[] iv, String algorithm, String keyName)
            throws CryptoException {
        return this.rsa.encryptBlock(unencryptedData, isPublicEncryption, iv, algorithm, keyName);
    }

    @Override
    public byte[] decryptBlock(byte[] unencryptedData, boolean isPublicEncryption, byte[] iv, String algorithm, String keyName)
            throws CryptoException {
        return this.rsa.decryptBlock(unencryptedData, isPublicEncryption, iv, algorithm, keyName);
    }

    public byte[] encryptStream(InputStream unencryptedStream, String keyName, boolean isPublicEncryption, int padding)
            throws CryptoException {
        // keyName goes before the stream here, reversing this method's parameter order.
        return this.rsa.encryptStream(keyName, unencryptedStream, isPublicEncryption, padding);
    }

    @Override
    public byte[] signBlock(byte[] unsignedData, String hashAlgorithm, boolean encryptHash, String rsaKeyName, int padding)
            throws CryptoException {
        return this.rsa.signBlock(unsignedData, hashAlgorithm, encryptHash, rsaKeyName, padding);
    }

    public boolean verifyStream(byte[] signature, InputStream unsignedDataStream, String rsaKeyName, boolean decryptSignature, int padding)
            throws CryptoException {
        return this.rsa.verifyStream(unsignedDataStream, rsaKeyName, signature, decryptSignature, padding);
    }

    @Override
    public boolean verifyBlock(byte[] signature, byte[] unsignedData, String hashAlgorithm, boolean decryptSignature, String rsaKeyName, int padding, boolean acceptAllContainers)
            throws CryptoException {
        // The engine takes the data and hash algorithm before the signature.
        return this.rsa.verifyBlock(unsignedData, hashAlgorithm, signature, decryptSignature, rsaKeyName, padding, acceptAllContainers);
    }
}
