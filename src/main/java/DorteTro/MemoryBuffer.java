package DorteTro;

/**
 * One byte buffer addressed by position, read and written in little-endian 4-byte words. The
 * first unit, before origin, holds the head of the chain that the allocator builds while it
 * rebuilds its bins, so position 0 never names a block and serves as the null link; one spare
 * unit after the end reads as a header that is not free.
 */
class MemoryBuffer {
	public static final int origin = 12;

	private final byte[] bytes;

	public MemoryBuffer(int size) {
		this.bytes = new byte[origin + size + 12];
	}

	public long getWord(int position) {
		return (bytes[position] & 0xffL) | (bytes[position + 1] & 0xffL) << 8
				| (bytes[position + 2] & 0xffL) << 16 | (bytes[position + 3] & 0xffL) << 24;
	}

	public void setWord(int position, long word) {
		bytes[position] = (byte) word;
		bytes[position + 1] = (byte) (word >> 8);
		bytes[position + 2] = (byte) (word >> 16);
		bytes[position + 3] = (byte) (word >> 24);
	}

	/** The unit before origin, whose link word heads a chain of blocks. */
	public BufferSegment wholeSegment() {
		return new BufferSegment(this, 0);
	}
}
