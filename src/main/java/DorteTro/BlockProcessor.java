package DorteTro;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Runs a range of data through a block cipher, one block at a time in ECB order. Modes 3 and 4
 * encrypt, the others decrypt. With padding, encryption adds PKCS#7 padding and decryption
 * removes it.
 */
abstract class BlockProcessor {
	protected final byte[] data;
	protected final int blockSize;
	protected final int origin;
	protected final int length;
	protected final int mode;
	/** The block being processed, in place. */
	protected byte[] buffer;
	protected boolean padded;
	/** Whether the result goes to a new array rather than back over the data. */
	protected boolean copyOutput;

	BlockProcessor(byte[] data, int blockSize, int bufferSize, int origin, int length, int mode) {
		this.data = data;
		this.blockSize = blockSize;
		this.buffer = new byte[bufferSize];
		this.origin = origin;
		this.length = length;
		this.mode = mode;
	}

	protected abstract void processBlock() throws Exception;

	private boolean encrypting() {
		return mode == 3 || mode == 4;
	}

	/** Processes the range and returns the result. */
	public byte[] run() throws CryptoException {
		byte[] input = Arrays.copyOfRange(data, origin, origin + length);
		if (padded && encrypting()) {
			int pad = blockSize - input.length % blockSize;
			input = Arrays.copyOf(input, input.length + pad);
			Arrays.fill(input, input.length - pad, input.length, (byte) pad);
		}
		if (input.length % blockSize != 0) {
			throw new CryptoException("The data is not a whole number of blocks.");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
		for (int offset = 0; offset < input.length; offset += blockSize) {
			System.arraycopy(input, offset, buffer, 0, blockSize);
			try {
				processBlock();
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			out.write(buffer, 0, blockSize);
		}
		byte[] result = out.toByteArray();
		if (padded && !encrypting()) {
			int pad = result.length == 0 ? 0 : result[result.length - 1] & 0xff;
			if (pad < 1 || pad > blockSize) {
				throw new CryptoException("The padding is not valid.");
			}
			result = Arrays.copyOf(result, result.length - pad);
		}
		if (!copyOutput && result.length <= length) {
			System.arraycopy(result, 0, data, origin, result.length);
		}
		return result;
	}
}
