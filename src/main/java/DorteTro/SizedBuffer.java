package DorteTro;

public abstract class SizedBuffer {

    /**
     * The block size to use for this buffer.
     */
    protected int blockSize;

    /**
     * The cipher buffers of this instance.
     */
    protected CipherBuffer[] buffers;

    /**
     * Set the block size to use with this <code>SizedBuffer</code> This method
     * will reset all associated buffers if the provided size is not valid
     * for them.
     *
     * @param blockSize The block size to use.
     *
     * @throws CryptoException if the buffers cannot be updated.
     */
    public void setBlockSize(int blockSize) throws CryptoException {
        // Buffers are reset only when the new size is invalid for them. The size is stored either
        // way.
        if (!BufferUtils.isValidBlockSize(buffers, blockSize)) {
            BufferUtils.reset(buffers);
        }

        this.blockSize = blockSize;
    }
}
