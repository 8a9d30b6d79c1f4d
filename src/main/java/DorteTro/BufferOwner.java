package DorteTro;

/**
 * The user of an allocator's buffer; its cursor marks the lower end of the free area.
 */
class BufferOwner {
	public BufferCursor cursor;
}
