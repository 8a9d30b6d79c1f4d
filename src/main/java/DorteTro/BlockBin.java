package DorteTro;

/**
 * A bin of free blocks of one size: a linked list of nodes (see BufferSegment) with a count. The
 * same view serves a node of the list, whose count() is its header word.
 */
class BlockBin {
	private final boolean head;
	public MemoryBuffer buffer;
	public int offset;
	private long binCount;
	private int first;

	/** An empty bin. */
	public BlockBin() {
		this.head = true;
	}

	/** The node at offset. */
	public BlockBin(MemoryBuffer buffer, int offset) {
		this.head = false;
		this.buffer = buffer;
		this.offset = offset;
	}

	private int link() {
		return head ? first : (int) buffer.getWord(offset + BufferSegment.LINK);
	}

	private void setLink(int position) {
		if (head) {
			first = position;
		} else {
			buffer.setWord(offset + BufferSegment.LINK, position);
		}
	}

	public long count() {
		return head ? binCount : buffer.getWord(offset + BufferSegment.HEADER);
	}

	public void setCount(long count) {
		if (head) {
			binCount = count;
		} else {
			buffer.setWord(offset + BufferSegment.HEADER, count);
		}
	}

	/** Marks the block free, records its size and puts it first in the list. */
	public void push(BufferCursor block, int units) {
		buffer = block.buffer;
		buffer.setWord(block.position + BufferSegment.HEADER, 0xffffffffL);
		buffer.setWord(block.position + BufferSegment.LINK, link());
		buffer.setWord(block.position + BufferSegment.SIZE, units);
		setLink(block.position);
		setCount(count() + 1);
	}

	public boolean hasBlock() {
		return link() != 0;
	}

	public BufferCursor takeBlock() {
		int position = link();
		setLink((int) buffer.getWord(position + BufferSegment.LINK));
		setCount(count() - 1);
		return new BufferCursor(buffer, position);
	}

	public BlockBin next() {
		return new BlockBin(buffer, link());
	}

	/** Drops the node after this one from the list. */
	public void unlink() {
		setLink(next().link());
	}

	public static BufferCursor cursorOf(BlockBin node) {
		return new BufferCursor(node.buffer, node.offset);
	}

	public static BufferCursor cursorOf(BufferSegment segment) {
		return new BufferCursor(segment.buffer, segment.offset);
	}
}
