/*
 * Produces a decaying fling. fling() turns the last move into a per-step velocity and starts a
 * Runnable that reposts itself on the target Handler, sending one move message per step. running
 * is the shared stop signal: each step checks it, and stop() or the steps dying out clears it.
 */
package app.gesture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Keeps a released drag moving: every 20 ms it posts one step to the target, each step 0.9 of
 * the last, until a step is under 1 px or stop() is called. Steps run on the target's looper.
 */
public class GestureTracker {
	private Handler target;
	private float stepX, stepY;
	private boolean running = false;

	/**
	 * Each message carries "Code" 1, "X" to add and "Y" to subtract, so Y holds the negated y
	 * step.
	 */
	private Runnable stepper = new Runnable() {
		@Override
		public void run() {
			if (!running) return;
			Bundle bundle = new Bundle();
			bundle.putInt("Code", 1);
			bundle.putFloat("X", stepX);
			bundle.putFloat("Y", -stepY);
			Message msg = target.obtainMessage();
			msg.setData(bundle);
			target.sendMessage(msg);

			stepX *= 0.9f;
			stepY *= 0.9f;
			// Both axes must fall under 1 px. For example, a 60 px step shrinks by 0.9 each time
			// and drops below 1 after 39 messages, about 780 ms.
			if (Math.abs(stepX) < 1 && Math.abs(stepY) < 1) {
				running = false;
			} else {
				target.postDelayed(this, 20);
			}
		}
	};

	/**
	 * The speed is the move from (prevX, prevY) to (x, y) over the time since prevTime, as px per
	 * 20 ms step.
	 */
	public void fling(float prevX, float prevY, float startX, float startY, float x, float y, long prevTime, Handler target) {
		// Cancels any fling still posted to the previous target.
		stop();
		// Kept to at least 1 ms, so a move within the same millisecond does not divide by zero.
		long elapsed = Math.max(1, System.currentTimeMillis() - prevTime);
		stepX = (x - prevX) * 20 / elapsed;
		stepY = (y - prevY) * 20 / elapsed;
		this.target = target;
		running = true;
		target.postDelayed(stepper, 20);
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
		if (target != null) {
			target.removeCallbacks(stepper);
		}
	}
}
