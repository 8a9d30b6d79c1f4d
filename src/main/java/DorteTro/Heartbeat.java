package DorteTro;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the ticks of the repeating timer, so that a running timer can be seen.
 */
class Heartbeat {
	private static final AtomicLong ticks = new AtomicLong();

	static void tick() {
		ticks.incrementAndGet();
	}

	static long count() {
		return ticks.get();
	}
}
