package DorteTro;

/**
 * Allocates blocks of 12-byte units from a single memory buffer.
 * Freed blocks are kept in bins, one bin per block size.
 */
class BlockAllocator
{
	public static int tier1Count = 4;
	public static int tier2Count = 4;
	public static int tier3Count = 4;
	/**
	 * Integer division gives (131 - 4 - 8 - 12) / 4 = 26, so binCount is 38. The tiers weigh 1*4 +
	 * 2*4 + 3*4 + 4*26 = 128, matching the 128 entries of sizeIndex.
	 */
	public static int tier4Count = (131 - 1 * tier1Count - 2 * tier2Count - 3 * tier3Count) / 4;
	public static int blockWords = 12;
	public static int binCount = tier1Count + tier2Count + tier3Count + tier4Count;

	private int allocatedSize = 0;
	/**
	 * Block size, in units, of each bin
	 */
	public short[] blockSizes = new short[binCount];
	/**
	 * Maps a unit count minus one to the index of the bin serving it
	 */
	public short[] sizeIndex = new short[128];

	/**
	 * Memory buffer used for all block allocation needs
	 */
	public MemoryBuffer buffer;

	/**
	 * Owner whose cursor marks the lower end of the free area
	 */
	private BufferOwner owner;
	/**
	 * Countdown until the bins are rebuilt from the free space
	 */
	public long flushMarker;
	/**
	 * Cursor at the start of the buffer
	 */
	public BufferCursor baseCursor;
	/**
	 * Lower end of the area handed out from the top
	 */
	public BufferCursor tailCursor;
	/**
	 * Next unused position in the upper area
	 */
	public BufferCursor headCursor;
	/**
	 * End of the buffer
	 */
	public BufferCursor topCursor;

	/**
	 * Free blocks, one bin per block size
	 */
	public BlockBin[] bins = new BlockBin[binCount];

	/**
	 * Creates a block allocator, without allocating any actual buffer memory
	 */
	public BlockAllocator(BufferOwner owner)
	{
		this.owner = owner;
		// Bin sizes grow by 1, 2, 3 and then 4 units per tier: 1..4, 6..12, 15..24, 28..128.
		for (int index = 0, units = 1; index < binCount; index++)
		{
			int step = index < tier1Count ? 1 : index < tier1Count + tier2Count ? 2 : index < binCount - tier4Count ? 3 : 4;
			units += index == 0 ? 0 : step;
			this.blockSizes[index] = (short)units;
		}
		for (int units = 1, index = 0; units <= 128; units++)
		{
			index += this.blockSizes[index] < units ? 1 : 0;
			this.sizeIndex[units - 1] = (short)index;
		}
	}

	private void reset()
	{
		if (this.allocatedSize > 0)
		{
			this.allocatedSize = 0;
			if (this.buffer != null)
			{
				buffer = null;
			}
		}
	}

	private long sizeInBytes(int words)
	{
		// Computes words*8 + words*4 = words*12, so 5 units give 60 bytes. The shifts run in int
		// before widening, and the mask keeps the result as an unsigned 32-bit value.
		long howManyBytes = (long)(words << 3);
		howManyBytes += (long)(words << 2);
		return howManyBytes & 0xffffffffL;
	}

	private void splitFreeBlock(BufferCursor cursor, int index, int subIndex)
	{
		// The first blockSizes[subIndex] units stay with the caller and only the remainder behind
		// them goes to the bins. This needs blockSizes[index] > blockSizes[subIndex], since a
		// remainder of zero reads sizeIndex[-1] and throws.
		int count = this.blockSizes[index] - this.blockSizes[subIndex];
		BufferCursor split = cursor.copy();
		split.setAddress((int)(cursor.address() + sizeInBytes(this.blockSizes[subIndex])));
		/*
		 * Without a bin of the exact remaining size, push the next smaller size first
		 */
		int binIndex;
		if (this.blockSizes[binIndex = this.sizeIndex[count -1]] != count)
		{
			short size = this.blockSizes[--binIndex];
			this.bins[binIndex].push(split, size);
			split.advance((int)sizeInBytes(size));
			count -= size;
		}
		this.bins[this.sizeIndex[count -1]].push(split, count);
	}

	/**
	 * Returns the allocated size less the free areas and the bytes held in bins.
	 */
	public long availableBytes()
	{
		// Subtracts the untouched upper gap (top minus head) and the gap between the owner cursor
		// and the tail.
		long result = (this.allocatedSize - (this.topCursor.position - this.headCursor.position))
		 			- (this.tailCursor.position - this.owner.cursor.position);
		for (int index = 0; index < binCount; index++)
		{
			result -= blockWords * this.blockSizes[index] * this.bins[index].count();
		}
		return result;
	}

	private void rebuildBins()
	{
		BufferSegment holder = this.buffer.wholeSegment();
		// Writes a zero marker at head unless the upper area is used up.
		if (this.headCursor.address() != this.topCursor.address())
		{
			this.headCursor.writeMarker('\0');
		}
		BufferSegment lowerBound = new BufferSegment(holder.buffer, holder.offset);
		/*
		 * Remove the bin reference while rebuilding the bins.
		 */
		lowerBound.setBin(null);
		/*
		 * Drain each bin, merge every block with the free blocks that follow it
		 * and chain the merged blocks
		 */
		for (int index = 0; index < binCount; index++)
		{
			while (this.bins[index].hasBlock())
			{
				BufferSegment linkBlock = BufferCursor.toSegment(this.bins[index].takeBlock());
				// Blocks merged into a predecessor had their size set to zero and are dropped
				// here.
				if (linkBlock.size() == 0L)
				{
					continue;
				}

				int offset = linkBlock.offset;
				while (true)
				{
					// The following block starts size * 12 bytes further on.
					int nextOffset = (int)(offset + linkBlock.size() * blockWords);
					BufferSegment appendBlock = new BufferSegment(linkBlock.buffer, nextOffset);
					// A header whose low 16 bits are all set marks a free block. releaseBlock
					// writes 0xffffffff and compact tests the same pattern, so all three must
					// agree.
					if ((appendBlock.header() & 0xffffL) != 0xffffL)
					{
						break;
					}
					linkBlock.setSize(linkBlock.size() + appendBlock.size());
					appendBlock.setSize(0L);
				}
				// Merged blocks are chained in bin order, starting from the beginning of the
				// buffer.
				lowerBound.link(linkBlock);
				lowerBound = new BufferSegment(linkBlock.buffer, linkBlock.offset);
			}
		}
		/*
		 * Split the free segments of the buffer into the bins.
		 */
		while (holder.hasNext())
		{
			BufferSegment freeBlock = BufferCursor.toSegment(holder.take());
			int remaining = (int)freeBlock.size();
			if (remaining != 0)
			{
				// For example, a free run of 300 units yields two 128-unit blocks for the last bin
				// and leaves 44 units.
				while (remaining > 128)
				{
					/*
					 * Whole blocks of 128 units go to the last bin
					 */
					int blockUnits = 128;
					this.bins[binCount - 1].push(BufferSegment.toCursor(freeBlock), blockUnits);
					remaining = remaining - blockUnits;
					freeBlock = new BufferSegment(freeBlock.buffer, freeBlock.advance(blockUnits));
				}
				int typeIndex;
				// With no bin of exactly remaining units, the block is cut into the next smaller
				// bin size plus an upper remainder.
				if (this.blockSizes[typeIndex = this.sizeIndex[remaining -1]] != remaining)
				{
					int blockUnits = this.blockSizes[--typeIndex];
					int rem = remaining - blockUnits;
					/*
					 * The remaining block is at the top
					 */
					BufferSegment upperBound = new BufferSegment(freeBlock.buffer, freeBlock.offset);
					upperBound.advance(remaining - rem);
					this.bins[rem - 1].push(BlockBin.cursorOf(upperBound), rem);
				}
				this.bins[typeIndex].push(BlockBin.cursorOf(freeBlock), this.blockSizes[typeIndex]);
			}
		}
		// borrowBlock decrements this on each tail fallback, so the bins are rebuilt again after
		// 8192 of them.
		this.flushMarker = 8192L;
	}

	/**
	 * Initializes pointers for free space and client side usage
	 */
	public void initPointers()
	{
		for (int index = 0; index < this.bins.length; index += 1)
		{
			this.bins[index] = new BlockBin();
		}
		// Must run after allocate, since buffer and baseCursor are read here. The bins are
		// replaced, which discards any free blocks.
		this.owner.cursor = this.baseCursor.copy();
		this.topCursor = new BufferCursor(this.buffer, this.baseCursor.address() + this.allocatedSize);
		/*
		 * About 7/8 of the buffer, rounded down to whole blocks, lies below the tail
		 */
		int upperBytes = blockWords * ((this.allocatedSize / 8 / blockWords) * 7);
		// With 1 MiB, 1048576 / 8 / 12 = 10922, and times 7 that is 76454 units. The tail sits
		// 917448 bytes below top and 131128 bytes above base.
		this.tailCursor = new BufferCursor(this.buffer, this.topCursor.address() - upperBytes);
		this.headCursor = this.tailCursor.copy();
		// Zero forces a bin rebuild on the first borrowBlock.
		this.flushMarker = 0L;
	}

	/**
	 * Allocates a buffer of the given number of megabytes unless one of that size exists
	 */
	public boolean allocate(int megabytes)
	{
		// Converts to bytes, so 1 gives 1048576; 2048 or more overflows int.
		megabytes <<= 20;
		// An equal size keeps the buffer and all cursors. Any other size replaces the buffer, and
		// initPointers must run again. Always returns true.
		if (this.allocatedSize == megabytes)
		{
			return true;
		}
		reset();
		this.buffer = new MemoryBuffer(megabytes);
		this.baseCursor = new BufferCursor(this.buffer, MemoryBuffer.origin);
		this.allocatedSize = megabytes;
		return true;
	}

	/**
	 * Order of fallbacks: rebuild the bins when due, then split a larger free block, then cut from
	 * the tail downward, else return null.
	 */
	private BufferCursor borrowBlock(int index)
	{
		int candidate = index;
		if (this.flushMarker == 0L)
		{
			rebuildBins();
			if (this.bins[candidate].hasBlock())
			{
				return this.bins[candidate].takeBlock();
			}
		}
		do
		{
			candidate = candidate + 1;
			if (candidate == binCount)
			{
				this.flushMarker--;
				int offset = (int)sizeInBytes(this.blockSizes[index]);
				// The gap between owner cursor and tail must stay strictly larger than the block,
				// so the tail never reaches the owner cursor.
				if (this.tailCursor.address() - this.owner.cursor.address() > offset)
				{
					this.tailCursor.advance(-offset);
					return this.tailCursor.copy();
				}
				return null;
			}
		}
		while (!this.bins[candidate].hasBlock());
		BufferCursor block = this.bins[candidate].takeBlock();
		// A larger free block is cut, and its lower blockSizes[index] units are returned.
		splitFreeBlock(block, candidate, index);
		return block;
	}

	/**
	 * Returns a block from the bin, allocating more space if needed
	 */
	public BufferCursor getBlock(int words)
	{
		// words must be 1 to 128; other values fall outside sizeIndex.
		short size = this.sizeIndex[words -1];
		if (this.bins[size].hasBlock())
		{
			return this.bins[size].takeBlock();
		}
		BufferCursor block = this.headCursor.copy();
		this.headCursor.advance((int)sizeInBytes(this.blockSizes[size]));
		// Head may end exactly at top. Going past it undoes the bump and falls back to the bins
		// and the tail.
		if (this.headCursor.address() > this.topCursor.address())
		{
			this.headCursor.advance((int)-sizeInBytes(this.blockSizes[size]));
			return borrowBlock(size);
		}
		return block;
	}

	/**
	 * Returns a single-unit block, taken from the top if there is room
	 */
	public BufferCursor takeTopBlock()
	{
		if (this.topCursor.address() != this.headCursor.address())
		{
			// Single units are taken downward from top until top meets head.
			this.topCursor.advance(-blockWords);
			return this.topCursor.copy();
		}
		if (this.bins[0].hasBlock())
		{
			return this.bins[0].takeBlock();
		}
		return borrowBlock(0);
	}

	private void copyBlocks(BufferCursor to, BufferCursor from, int count)
	{
		MemoryBuffer buffer = from.buffer;
		int dstPos = to.position;
		int srcPos = from.position;
		// The do-while copies at least one unit, so count must be at least 1. Each unit is three
		// 4-byte words, copied forward.
		do
		{
			buffer.setWord(dstPos + 0, buffer.getWord(srcPos + 0));
			buffer.setWord(dstPos + 4, buffer.getWord(srcPos + 4));
			buffer.setWord(dstPos + 8, buffer.getWord(srcPos + 8));
			dstPos = dstPos + blockWords;
			srcPos = srcPos + blockWords;
			count--;
		}
		while (count != 0);
	}

	/**
	 * Moves a block to a larger one when one more unit no longer fits its bin
	 */
	public BufferCursor relocateBlock(BufferCursor realloc, int count)
	{
		short current = this.sizeIndex[count -1];
		short grown = this.sizeIndex[(count + 1) -1];
		// Growing by one unit within the same bin needs no move.
		if (current == grown)
		{
			return realloc;
		}
		BufferCursor block = getBlock(count + 1);
		// On null the old block stays in place and is still in use.
		if (block != null)
		{
			copyBlocks(block, realloc, count);
			this.bins[current].push(realloc, count);
		}
		return block;
	}

	/**
	 * Moves or splits a block to fit the bin of the destination count
	 */
	public BufferCursor relocateBlockPair(BufferCursor realloc, int workingCount, int destinationCount)
	{
		// Without a free target block the block is shrunk in place, so target must be smaller than
		// source.
		short source = this.sizeIndex[workingCount - 1];
		short target = this.sizeIndex[destinationCount -1];
		if (source == target)
		{
			return realloc;
		}
		if (this.bins[target].hasBlock())
		{
			BufferCursor block = this.bins[target].takeBlock();
			copyBlocks(block, realloc, destinationCount);
			this.bins[source].push(realloc, this.blockSizes[source]);
			return block;
		}
		/*
		 * Split this block instead
		 */
		splitFreeBlock(realloc, source, target);
		return realloc;
	}

	/**
	 * Returns a block to the bins
	 */
	public void returnBlock(BufferCursor realloc, int count)
	{
		short size = this.sizeIndex[count -1];
		// The whole bin-size block is returned, whatever count was in use.
		this.bins[size].push(realloc, this.blockSizes[size]);
	}

	/**
	 * Returns a single-unit block to the bins, or moves the tail past it if it lies at the tail.
	 */
	public void releaseBlock(BufferCursor holder)
	{
		if (holder.position != this.tailCursor.position)
		{
			this.bins[0].push(holder, 1);
		}
		else
		{
			// A single unit at the tail is marked free and the tail moves up past it instead of
			// being binned.
			holder.buffer.setWord(holder.position, 0xffffffffL);
			this.tailCursor.advance(blockWords);
		}
	}

	/**
	 * Releases the free blocks at the tail and drops them from the bins.
	 */
	public void compact()
	{
		/*
		 * Tally of released blocks per bin
		 */
		int[] count = new int[binCount];
		BlockBin collector;
		// Walks upward from the tail while the block there carries the free pattern, moving the
		// tail past each one.
		while (((collector = BufferCursor.toBin(this.tailCursor.copy())).count() & 0xffffL) == 0xffffL)
		{
			BufferSegment self = BufferCursor.toSegment(BlockBin.cursorOf(collector));
			BufferSegment next = new BufferSegment(self.buffer, self.offset);
			next.advance((int)next.size());
			this.tailCursor.setAddress(next.offset);
			count[this.sizeIndex[(int)(self.size() - 1L)]]++;
			/*
			 * Invalidate the removed node
			 */
			self.setHeader(0L);
		}
		/*
		 * Unlink the emptied nodes and correct the bin counts
		 */
		for (int index = 0; index < binCount; index++)
		{
			BlockBin cursor = this.bins[index];
			while (count[index] != 0)
			{
				// Zeroed headers show as nodes with count zero. Each one is unlinked until the
				// tally for that bin is used up.
				while (cursor.next().count() == 0L)
				{
					cursor.unlink();
					/*
					 * Decrement count for each zero node
					 */
					this.bins[index].setCount(this.bins[index].count() - 1L);
					if (-- count[index] == 0)
					{
						break;
					}
				}
				cursor = cursor.next();
			}
		}
	}

	/**
	 * Moves a block near the tail into a free block of its bin
	 */
	public BufferCursor shiftBlock(BufferCursor holder, int count)
	{
		short index = this.sizeIndex[count -1];
		// Moves only blocks within 16384 bytes above the tail that are not above the bin's first
		// free block; otherwise holder is returned unchanged.
		if (holder.position <= this.tailCursor.position + 16384 && holder.position <= this.bins[index].next().offset)
		{
			BufferCursor block = this.bins[index].takeBlock();
			copyBlocks(block, holder, count);
			short size = this.blockSizes[index];
			// Space vacated at the tail moves the tail up instead of being binned.
			if (holder.position != this.tailCursor.position)
			{
				this.bins[index].push(holder, size);
			}
			else
			{
				this.tailCursor.advance((int)sizeInBytes(size));
			}
			return block;
		}
		return holder;
	}
}
