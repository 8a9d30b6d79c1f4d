/*
 * Transforms data in 8-byte blocks. The constructor expands the key once into a word schedule, a
 * byte schedule and a round count, and each processBlock call runs the forward or reverse
 * transform over the current buffer using them.
 */
package DorteTro;

/**
 * Processes data in 8-byte blocks using the key schedule of BlockTransform.
 */
class BlockCipherState extends BlockProcessor {

	private int[] wordBuf = new int[16];
	private byte[] byteBuf = new byte[16];
	private int rounds = 16;

	BlockCipherState(byte[] key, byte[] data,
			int origin, int length, int opMode) {
		super(data, 8, 8, origin, length, opMode);
		this.rounds = BlockTransform.expandKey(key,
				this.wordBuf, this.byteBuf);
		this.padded = true;
		this.copyOutput = true;
	}

	@Override
	protected void processBlock()
			throws Exception {
		// check the operation mode...
		if (this.mode == 4
				|| this.mode == 3) {
			BlockTransform.transformBlock(this.buffer,
					this.wordBuf, this.byteBuf, this.rounds);
		} else {
			BlockTransform.reverseBlock(this.buffer,
					this.wordBuf, this.byteBuf, this.rounds);
		}
	}

}
