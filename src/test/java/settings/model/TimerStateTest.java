/*
 * Checks TimerState's cancel limit. update receives the limit in seconds, the period, the day's
 * cancel count, and the date and time of both the last cancel and now. It blocks only when the
 * count is a multiple of the period, the last cancel was the same day, and some of the limit is
 * left. schedule sets a new count after an accepted cancel and starts a full block, or clears it
 * when the count is off the period. AppState.currentTimer points at the same object.
 */
package settings.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppState;

/**
 * The cancel limit (CancelLimitRemainSec): every period-th cancel of the day
 * hides new orders for the limit's seconds, counted from the last cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerStateTest {
    TimerState timer;

    @Before
    public void atStart() {
        timer = AppState.currentTimer = new TimerState();
    }

    void assertRemaining(int seconds) {
        int remaining = timer.getRemaining();
        // Two seconds of slack, since time passes between setting the block and reading what
        // remains.
        assertTrue("remaining " + remaining, remaining <= seconds && remaining >= seconds - 2);
    }

    @Test
    public void aSameDayCountOnThePeriodBlocksForTheRestOfTheLimit() {
        // Two minutes after the cancel, 600 − 120 = 480 seconds remain, and 6 is on the period of
        // 3.
        timer.update(600, 3, 6, "2024-05-01", "10:00:00", "2024-05-01", "10:02:00");
        assertTrue(timer.isBlocking());
        assertRemaining(480);
    }

    @Test
    public void noBlockForAnotherDaysCountAnOffPeriodCountOrAnElapsedLimit() {
        // Count 3 is on the period, but the last cancel falls on the day before.
        timer.update(600, 3, 3, "2024-04-30", "10:00:00", "2024-05-01", "10:02:00");
        assertFalse(timer.isBlocking());
        // Count 4 is off the period of 3.
        timer.update(600, 3, 4, "2024-05-01", "10:00:00", "2024-05-01", "10:02:00");
        assertFalse(timer.isBlocking());
        // Ten minutes after the cancel, all 600 seconds have run out.
        timer.update(600, 3, 3, "2024-05-01", "10:00:00", "2024-05-01", "10:10:00");
        assertFalse(timer.isBlocking());
    }

    @Test
    public void aCancelReachingThePeriodStartsAFullBlock() {
        timer.update(600, 3, 2, "2024-05-01", "10:00:00", "2024-05-01", "10:02:00");
        // BaechaCancelAct after an accepted cancel: schedule(the server's new count, limit).
        timer.schedule(3, timer.getLimitSeconds());
        assertTrue(timer.isBlocking());
        assertRemaining(600);
        // Count 4 is off the period, so scheduling it ends the block.
        timer.schedule(4, timer.getLimitSeconds());
        assertFalse(timer.isBlocking());
    }
}
