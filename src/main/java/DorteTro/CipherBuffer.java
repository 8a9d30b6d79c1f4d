package DorteTro;

/**
 * A buffer of cipher data, held in whole blocks.
 */
public class CipherBuffer {
    protected byte[] data;
    protected int length;

    public CipherBuffer(int capacity) {
        this.data = new byte[capacity];
    }
}
