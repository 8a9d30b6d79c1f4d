package DorteTro;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A daemon timer that calls Heartbeat.tick() on an interval.
 */
class RepeatingTimer extends Timer {

	private RefreshTask task = new RefreshTask();

	/**
	 * Creates the timer as a daemon.
	 */
	public RepeatingTimer() {
		// Daemon thread, so a running timer does not keep the JVM alive.
		super(true);
	}

	/**
	 * Starts the timer with the delay and interval.  Both delay
	 * and interval are in milliseconds.
	 * 
	 * @param delay the delay in milliseconds before the first run
	 * @param interval the delay in milliseconds between consecutive runs
	 */
	public void scheduleRepeating(long delay, long interval) {
		this.schedule(this.task, delay, interval);
	}

	/**
	 * Stops the timer permanently -- no more tasks will be executed.
	 */
	public void stopTimer() {
		// Cancelling the Timer as well makes it unusable; scheduleRepeating afterwards throws
		// IllegalStateException.
		this.task.cancel();
		this.cancel();
	}

	/**
	 * The task run on each interval.
	 */
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			Heartbeat.tick();
		}
	}
}
