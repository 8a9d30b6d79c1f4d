/*
 * Runs encryption, decryption, signing and verification through the JCA, with keys looked up by
 * name in the KeyConfig that configure sets. Each call builds a new Cipher, Signature or
 * MessageDigest, so no cipher state carries over between calls. Streams are read fully into memory
 * and then handled like blocks. The RSAKey cast in encryptStream and the "withRSA" signature names
 * tie most operations to RSA keys, whatever algorithm string was given.
 */
package DorteTro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.Arrays;
import javax.crypto.Cipher;

/**
 * Public-key operations of one algorithm through the JDK's JCA, with the named key pairs of a
 * KeyConfig. Padding 2 selects OAEP (SHA-1) for encryption, anything else PKCS#1 v1.5; signatures
 * are PKCS#1 v1.5 over the named hash. The algorithm takes no IV.
 */
public class CryptoEngine {
    /**
     * Besides choosing the padding, this code makes encryptStream reserve 42 bytes per block
     * instead of 11.
     */
    private static final int OAEP = 2;

    private final String algorithm;
    /**
     * configure refuses null, so this field is never null.
     */
    private KeyConfig config = new KeyConfig();

    public CryptoEngine(String algorithm) {
        this.algorithm = algorithm;
    }

    public void configure(KeyConfig config) throws CryptoException {
        if (config == null) {
            throw new CryptoException("No key configuration was given.");
        }
        this.config = config;
    }

    /** Nothing is kept between operations, so there is nothing to clear. */
    public void reset() {
    }

    /**
     * A missing pair and a pair without the requested half give the same "not configured" error.
     */
    private Key key(String keyName, boolean publicKey) throws CryptoException {
        KeyPair pair = config.getKeyPair(keyName);
        Key key = pair == null ? null : publicKey ? pair.getPublic() : pair.getPrivate();
        if (key == null) {
            throw new CryptoException("The key '" + keyName + "' is not configured.");
        }
        return key;
    }

    /**
     * A non-empty transformation from the caller wins. Otherwise, with algorithm "RSA", padding 2
     * gives "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" and any other value gives
     * "RSA/ECB/PKCS1Padding".
     */
    private String transformation(String requested, int padding) {
        if (requested != null && !requested.isEmpty()) {
            return requested;
        }
        return algorithm + (padding == OAEP ? "/ECB/OAEPWithSHA-1AndMGF1Padding" : "/ECB/PKCS1Padding");
    }

    /**
     * Any JCA failure, such as an unknown transformation, a wrong key type or oversized data,
     * becomes a CryptoException that keeps only the message.
     */
    private byte[] run(int mode, byte[] data, String transformation, Key key) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public byte[] encryptBlock(byte[] data, boolean isPublicEncryption, byte[] iv, String transformation, String keyName) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data, transformation(transformation, 0), key(keyName, isPublicEncryption));
    }

    /**
     * The flag picks the key half exactly as in encryptBlock: true means the public key here too.
     */
    public byte[] decryptBlock(byte[] data, boolean isPublicEncryption, byte[] iv, String transformation, String keyName) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, transformation(transformation, 0), key(keyName, isPublicEncryption));
    }

    /** Encrypts the stream in as many blocks as the key's size allows, one after another. */
    public byte[] encryptStream(String keyName, InputStream stream, boolean isPublicEncryption, int padding) throws CryptoException {
        Key key = key(keyName, isPublicEncryption);
        // Payload bytes per block are the modulus bytes minus the padding overhead. For example, a
        // 2048-bit key gives 256-11=245 bytes with PKCS#1 v1.5, or 256-42=214 with OAEP.
        int chunk = ((RSAKey) key).getModulus().bitLength() / 8 - (padding == OAEP ? 42 : 11);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = readAll(stream);
        // The offset == 0 test makes an empty stream still produce one encrypted empty block. For
        // example, 500 bytes with a 2048-bit PKCS#1 key become blocks of 245, 245 and 10 bytes,
        // giving 768 output bytes.
        for (int offset = 0; offset < data.length || offset == 0; offset += chunk) {
            byte[] block = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + chunk));
            out.writeBytes(run(Cipher.ENCRYPT_MODE, block, transformation(null, padding), key));
        }
        return out.toByteArray();
    }

    private static String signatureName(String hashAlgorithm) {
        // For example, "SHA-256" becomes "SHA256withRSA" and "sha1" becomes "SHA1withRSA".
        return hashAlgorithm.replace("-", "").toUpperCase() + "withRSA";
    }

    private static byte[] digest(String hashAlgorithm, byte[] data) throws CryptoException {
        try {
            // Inserts the dash that JCA digest names need: "SHA256" becomes "SHA-256" and "sha1"
            // becomes "SHA-1". A name that already has "SHA-", or that does not start with SHA,
            // such as "MD5", is left unchanged.
            return MessageDigest.getInstance(hashAlgorithm.toUpperCase().replaceFirst("^SHA(?!-)", "SHA-")).digest(data);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    /** Signs the data's hash with the private key, or gives the plain hash when encryptHash is false. */
    public byte[] signBlock(byte[] data, String hashAlgorithm, boolean encryptHash, String keyName, int padding) throws CryptoException {
        if (!encryptHash) {
            return digest(hashAlgorithm, data);
        }
        try {
            Signature signature = Signature.getInstance(signatureName(hashAlgorithm));
            signature.initSign((java.security.PrivateKey) key(keyName, false));
            signature.update(data);
            return signature.sign();
        } catch (CryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    /** Checks a SHA-256 signature of the stream. */
    public boolean verifyStream(InputStream stream, String keyName, byte[] signature, boolean decryptSignature, int padding) throws CryptoException {
        // The whole stream is buffered first. The fallback check for a bare hash is not used here.
        return verifyBlock(readAll(stream), "SHA256", signature, decryptSignature, keyName, padding, false);
    }

    /**
     * Checks a signature made by signBlock; with acceptAllContainers, a signature over the bare
     * hash (without its DigestInfo container) is accepted too.
     */
    public boolean verifyBlock(byte[] data, String hashAlgorithm, byte[] signature, boolean decryptSignature, String keyName, int padding, boolean acceptAllContainers) throws CryptoException {
        if (!decryptSignature) {
            // Without decryptSignature, the signature is expected to be the plain hash itself, as
            // signBlock returns when encryptHash is false.
            return MessageDigest.isEqual(digest(hashAlgorithm, data), signature);
        }
        try {
            Signature verifier = Signature.getInstance(signatureName(hashAlgorithm));
            verifier.initVerify((java.security.PublicKey) key(keyName, true));
            verifier.update(data);
            if (verifier.verify(signature)) {
                return true;
            }
        } catch (CryptoException e) {
            // A missing key is still an error, but any other failure, such as a malformed
            // signature or an unknown algorithm, reports false and skips the fallback.
            throw e;
        } catch (Exception e) {
            return false;
        }
        if (!acceptAllContainers) {
            return false;
        }
        try {
            // Decrypts the signature with the public key under PKCS#1 v1.5 and compares the result
            // with the raw hash. It matches only when the signer wrapped the bare hash without a
            // DigestInfo container.
            byte[] hash = run(Cipher.DECRYPT_MODE, signature, transformation(null, 0), key(keyName, true));
            return MessageDigest.isEqual(digest(hashAlgorithm, data), hash);
        } catch (CryptoException e) {
            // Any failure here, including a decryption error, counts as a mismatch.
            return false;
        }
    }

    private static byte[] readAll(InputStream stream) throws CryptoException {
        try {
            // Reads to the end of the stream without closing it, so the caller still owns the
            // stream.
            return stream.readAllBytes();
        } catch (IOException e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
