package DorteTro;

import java.util.Arrays;

/**
 * Checks and resets cipher buffers.
 */
public class BufferUtils {
    /** A block size is valid when it is positive and each buffer holds a whole number of blocks. */
    public static boolean isValidBlockSize(CipherBuffer[] buffers, int blockSize) {
        if (blockSize <= 0) {
            return false;
        }
        for (CipherBuffer buffer : buffers == null ? new CipherBuffer[0] : buffers) {
            if (buffer.data.length % blockSize != 0) {
                return false;
            }
        }
        return true;
    }

    /** Empties the buffers and clears what they held. */
    public static void reset(CipherBuffer[] buffers) {
        for (CipherBuffer buffer : buffers == null ? new CipherBuffer[0] : buffers) {
            Arrays.fill(buffer.data, (byte) 0);
            buffer.length = 0;
        }
    }
}
