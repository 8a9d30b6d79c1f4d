/*
 * Drives BlockAllocator over its single buffer, in which a block of n units spans n*12 bytes,
 * written as three 4-byte words per unit. The tests check that requests round up to size tiers,
 * that returned blocks are reused and merged and that compaction clears them away, that single
 * units come from below topCursor and fresh blocks are cut below tailCursor, and that relocation
 * keeps contents. Every test first calls start, because allocate and initPointers must come before
 * any block call.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class BlockAllocatorTest {
    private final BufferOwner owner = new BufferOwner();
    private final BlockAllocator allocator = new BlockAllocator(owner);

    private BlockAllocator start() {
        assertTrue(allocator.allocate(1));
        allocator.initPointers();
        return allocator;
    }

    /**
     * Writes the word seed+i at byte offset 4*i, so blocks filled with different seeds can be told
     * apart by holds.
     */
    private static void fill(BufferCursor block, int units, long seed) {
        for (int i = 0; i < units * 3; i++) block.buffer.setWord(block.position + 4 * i, seed + i);
    }

    /**
     * Turns false as soon as any word differs, which is how an overlapping block or a lost copy
     * shows up.
     */
    private static boolean holds(BufferCursor block, int units, long seed) {
        for (int i = 0; i < units * 3; i++) if (block.buffer.getWord(block.position + 4 * i) != seed + i) return false;
        return true;
    }

    @Test
    void blocksAcrossTiersAreDistinctAndReused() {
        start();
        long before = allocator.availableBytes();
        int[] sizes = {1, 2, 5, 12, 13, 27, 100, 128};
        List<BufferCursor> blocks = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            BufferCursor block = allocator.getBlock(sizes[i]);
            fill(block, sizes[i], i * 1000L);
            blocks.add(block);
        }
        for (int i = 0; i < sizes.length; i++) assertTrue(holds(blocks.get(i), sizes[i], i * 1000L));
        // The counter rises by 12 bytes per rounded unit: 5, 13 and 27 round up to 6, 15 and 28,
        // giving 12*292 = 3504 bytes.
        assertEquals(before + 12L * (1 + 2 + 6 + 12 + 15 + 28 + 100 + 128), allocator.availableBytes());

        allocator.returnBlock(blocks.get(3), 12);
        // Returning the 12-unit block takes back 144 bytes, and an 11-unit request then lands on
        // the same position, so 11 units share the 12-unit tier.
        assertEquals(before + 12L * (1 + 2 + 6 + 15 + 28 + 100 + 128), allocator.availableBytes());
        assertEquals(blocks.get(3).position, allocator.getBlock(11).position);
    }

    @Test
    void topAndTailBlocks() {
        start();
        int top = allocator.topCursor.position;
        // The unit sits 12 bytes below topCursor; after releaseBlock, moving headCursor to
        // topCursor lets takeTopBlock hand out the same unit again.
        BufferCursor unit = allocator.takeTopBlock();
        assertEquals(top - 12, unit.position);
        allocator.releaseBlock(unit);
        allocator.headCursor.setAddress(allocator.topCursor.position);
        assertEquals(unit.position, allocator.takeTopBlock().position);

        int tail = allocator.tailCursor.position;
        // With nothing free, a one-unit request is cut just below tailCursor, and releasing it
        // moves the tail back up.
        BufferCursor cut = allocator.getBlock(1);
        assertEquals(tail - 12, cut.position);
        allocator.releaseBlock(cut);
        assertEquals(tail, allocator.tailCursor.position);
        // two blocks cut from the tail are two blocks, not the tail cursor itself
        BufferCursor first = allocator.getBlock(1), second = allocator.getBlock(1);
        fill(first, 1, 1);
        fill(second, 1, 2);
        assertEquals(tail - 24, second.position);
        assertTrue(holds(first, 1, 1) && holds(second, 1, 2));
    }

    @Test
    void relocationKeepsContent() {
        start();
        BufferCursor block = allocator.getBlock(5);
        fill(block, 6, 7);
        // Relocating to the same size returns the very same cursor. fill wrote six units because a
        // 5-unit request gets the 6-unit tier. Growing to 6 moves the block, copies those units
        // and frees the old spot for the next 6-unit request.
        assertSame(block, allocator.relocateBlock(block, 5));
        BufferCursor grown = allocator.relocateBlock(block, 6);
        assertNotEquals(block.position, grown.position);
        assertTrue(holds(grown, 6, 7));
        assertEquals(block.position, allocator.getBlock(6).position);

        BufferCursor big = allocator.getBlock(20);
        fill(big, 20, 99);
        // Shrinking keeps the position and the first six units; the cut-off rest, starting 72
        // bytes in, serves the next 15-unit request.
        BufferCursor shrunk = allocator.relocateBlockPair(big, 20, 6);
        assertEquals(big.position, shrunk.position);
        assertTrue(holds(shrunk, 6, 99));
        assertEquals(big.position + 6 * 12, allocator.getBlock(15).position);
    }

    @Test
    void exhaustedUpperAreaRebuildsBinsAndCompacts() {
        start();
        BufferCursor a = allocator.getBlock(64), b = allocator.getBlock(64);
        allocator.returnBlock(a, 64);
        allocator.returnBlock(b, 64);
        allocator.headCursor.setAddress(allocator.topCursor.position);
        // the two neighbours are glued into one 128-unit block
        BufferCursor glued = allocator.getBlock(128);
        assertEquals(a.position, glued.position);
        fill(glued, 128, 0);
        int tail = allocator.tailCursor.position;
        // No free 128-unit block is left, so this one is cut 128*12 = 1536 bytes below the tail.
        BufferCursor cut = allocator.getBlock(128);
        assertEquals(tail - 128 * 12, cut.position);

        // a freed block at the tail lets compact move the tail up, and it leaves its bin
        allocator.returnBlock(cut, 128);
        allocator.compact();
        assertEquals(tail, allocator.tailCursor.position);
        assertFalse(allocator.bins[BlockAllocator.binCount - 1].hasBlock());
        assertEquals(tail - 128 * 12, allocator.getBlock(128).position);
    }

    @Test
    void randomUseNeverOverlapsOrLosesContent() {
        start();
        Random random = new Random(42);
        List<long[]> live = new ArrayList<>();
        for (int step = 0; step < 40000; step++) {
            // Above 300 live blocks, or on a one-in-three draw, a random live block is checked and
            // freed; single units are sometimes freed through releaseBlock instead of returnBlock.
            if (live.size() > 300 || (!live.isEmpty() && random.nextInt(3) == 0)) {
                long[] entry = live.remove(random.nextInt(live.size()));
                BufferCursor cursor = new BufferCursor(allocator.buffer, (int) entry[0]);
                assertTrue(holds(cursor, (int) entry[1], entry[2]), "content kept");
                if (entry[1] == 1 && random.nextBoolean()) allocator.releaseBlock(cursor);
                else allocator.returnBlock(cursor, (int) entry[1]);
                continue;
            }
            int units = 1 + random.nextInt(random.nextBoolean() ? 4 : 128);
            // A null block means the allocator had no room, and that step is skipped.
            BufferCursor block = units == 1 && random.nextBoolean() ? allocator.takeTopBlock() : allocator.getBlock(units);
            if (block == null) continue;
            // Overlap is checked against the tier size rather than the requested units, because
            // the whole rounded block is handed out.
            int size = allocator.blockSizes[allocator.sizeIndex[units - 1]];
            for (long[] other : live) {
                assertTrue(block.position + size * 12 <= other[0] || other[0] + other[3] * 12 <= block.position, "overlap");
            }
            fill(block, units, step * 1000L);
            live.add(new long[]{block.position, units, step * 1000L, size});
            if (step % 5000 == 0) allocator.headCursor.setAddress(allocator.topCursor.position);
        }
    }
}
