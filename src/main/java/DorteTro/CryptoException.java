package DorteTro;

/**
 * An error of a cryptographic operation.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
