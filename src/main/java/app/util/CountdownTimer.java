/*
 * Repeats a task on the main looper by reposting a single Runnable. Because of this, start, cancel
 * and every run act on the same queue entry.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread, first after a delay and then every period, until cancel.
 */
public class CountdownTimer {
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable task;
	/**
	 * Every repeat uses this same period; start only chooses the delay before the first run.
	 */
	private int periodMs;

	private Runnable tick = new Runnable() {
		public void run() {
			// The next run is posted first, so a task that calls cancel() stops the timer.
			handler.postDelayed(this, periodMs);
			task.run();
		}
	};

	public CountdownTimer(Runnable task, int periodMs) {
		this.task = task;
		this.periodMs = periodMs;
	}

	/** Starts, or restarts after cancel, with the first run after firstDelayMs. */
	public void start(int firstDelayMs) {
		// Removing the pending run first keeps a second start from running two chains at once.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, firstDelayMs);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
	}
}
