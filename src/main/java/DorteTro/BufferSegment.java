package DorteTro;

/**
 * A block of 12-byte units in a memory buffer, seen as a node: a header word (its low 16 bits all
 * set when the block is free), a link word (the position of the next node, 0 for none) and a size
 * word in units. It moves in units.
 */
class BufferSegment {
	static final int HEADER = 0;
	static final int LINK = 4;
	static final int SIZE = 8;

	public MemoryBuffer buffer;
	public int offset;

	public BufferSegment(MemoryBuffer buffer, int offset) {
		this.buffer = buffer;
		this.offset = offset;
	}

	public long header() {
		return buffer.getWord(offset + HEADER);
	}

	public void setHeader(long header) {
		buffer.setWord(offset + HEADER, header);
	}

	public long size() {
		return buffer.getWord(offset + SIZE);
	}

	public void setSize(long units) {
		buffer.setWord(offset + SIZE, units);
	}

	/** Points the link at a bin's first node, or clears it for null. */
	public void setBin(BlockBin bin) {
		buffer.setWord(offset + LINK, bin == null ? 0 : bin.offset);
	}

	/** Points the link at the given block. */
	public void link(BufferSegment next) {
		buffer.setWord(offset + LINK, next.offset);
	}

	public boolean hasNext() {
		return buffer.getWord(offset + LINK) != 0;
	}

	/** Unlinks the next node from the chain and returns it. */
	public BufferCursor take() {
		int next = (int) buffer.getWord(offset + LINK);
		buffer.setWord(offset + LINK, buffer.getWord(next + LINK));
		return new BufferCursor(buffer, next);
	}

	/** Moves on by the given number of units and returns the new offset. */
	public int advance(int units) {
		offset += units * 12;
		return offset;
	}

	public static BufferCursor toCursor(BufferSegment segment) {
		return new BufferCursor(segment.buffer, segment.offset);
	}
}
