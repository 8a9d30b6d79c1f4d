package DorteTro;

/**
 * A position in a memory buffer, moved in bytes.
 */
class BufferCursor {
	public MemoryBuffer buffer;
	public int position;

	public BufferCursor(MemoryBuffer buffer, int position) {
		this.buffer = buffer;
		this.position = position;
	}

	public BufferCursor copy() {
		return new BufferCursor(buffer, position);
	}

	public int address() {
		return position;
	}

	public void setAddress(int address) {
		this.position = address;
	}

	public void advance(int bytes) {
		this.position += bytes;
	}

	/** Writes the marker as the header word of the block here. */
	public void writeMarker(char marker) {
		buffer.setWord(position, marker);
	}

	public static BufferSegment toSegment(BufferCursor cursor) {
		return new BufferSegment(cursor.buffer, cursor.position);
	}

	public static BlockBin toBin(BufferCursor cursor) {
		return new BlockBin(cursor.buffer, cursor.position);
	}
}
