/*
 * Tracks a repeating count cycle and a time window, in Unix seconds, during which the timer
 * blocks. A cycle is due when count is a non-zero multiple of period; schedule and update then set
 * flagged and deadline, which isBlocking and getRemaining compare with the current time.
 * getRemainder, getUntilNext and the check in update read AppState.currentTimer rather than this
 * instance, so their results depend on which instance is current. counter is a separate tally that
 * decrementCounter keeps at zero or above.
 */
package settings.model;

import app.AppState;
import app.util.DateUtils;

public class TimerState {
    public String code;
    private int count;
    /**
     * Used as the divisor in isCycleDue, getRemainder and getUntilNext, so update must not be
     * given a period of 0; reset starts it at 1.
     */
    private int period;
    private int limit;
    /**
     * End of the block window in Unix seconds; 0 means no window.
     */
    private int deadline;
    public boolean ended;
    private boolean flagged;
    public boolean paused;
    public boolean checked;
    public int maxSize;
    public int counter;
    public int level;
    public String nameA;
    public String nameB;
    public String nameC;
    public String nameD;
    public String nameE;
    public String nameF;
    public String nameG;
    public String nameH;
    public String nameI;
    public String nameK;
    public String nameL;
    public String nameM;
    public String nameN;
    public String nameQ;
    public String nameR;
    public String nameS;
    public String nameT;
    public String nameU;
    public String nameW;
    public String nameX;
    public String nameY;
    public String prefix;
    public String suffix;

    public TimerState() {
        reset();
    }

    /**
     * Only called from the constructor; nameG, nameI, nameL, nameM and nameN are not set here and
     * stay null.
     */
    private void reset() {
        this.nameH = "";
        this.nameA = "";
        this.nameB = "";
        this.nameC = "";
        this.nameD = "";
        this.nameE = "";
        this.nameF = "";
        this.prefix = "";
        this.nameK = "";
        this.code = "";
        this.level = 0;
        this.nameQ = "";
        this.nameR = "";
        this.nameS = "";
        this.nameT = "";
        this.nameU = "";
        this.suffix = "";
        this.nameW = "";
        this.nameX = "";
        this.limit = 0;
        this.period = 1;
        this.nameY = "";
        this.count = 0;
        this.deadline = 0;
        this.ended = false;
        this.maxSize = 100;
        this.counter = 0;
    }

    public String getKey() {
        return this.prefix + this.suffix;
    }

    public String getDisplayCode() {
        String code = this.code;
        // Any exception, such as a null driver, also leads to the unchanged code.
        try {
            if ("00".equals(AppState.driver.typeCode)) {
                // With typeCode "00" the first character is replaced by "1", so "05" becomes "15".
                // A code shorter than two characters throws here and is returned unchanged.
                return "1" + this.code.substring(1, 2);
            }
            return code;
        } catch (Exception e) {
            return code;
        }
    }

    public boolean isActive() {
        return this.flagged;
    }

    public boolean isBlocking() {
        return this.isCycleDue() && this.deadline > 0 && DateUtils.getCurrentUnixTime() < this.deadline;
    }

    public boolean isCycleDue() {
        // With period 3, counts 3 and 6 are due and 4 is not; count 0 is never due.
        return this.count != 0 && this.count % this.period == 0;
    }

    public void decrementCounter() {
        if (this.counter > 0) {
            --this.counter;
        }

    }

    public int getCounter() {
        return this.counter;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getCycle() {
        return this.period;
    }

    public int getLimitSeconds() {
        return this.limit;
    }

    public int getRemainder() {
        // Example: current count 10 and period 4 give 2 here and 2 from getUntilNext.
        return AppState.currentTimer.count % this.period;
    }

    public int getUntilNext() {
        return this.period - AppState.currentTimer.count % this.period;
    }

    public int getRemaining() {
        return this.deadline - DateUtils.getCurrentUnixTime();
    }

    public void incrementCounter() {
        ++this.counter;
    }

    public void schedule(int newCount, int blockSeconds) {
        // A newCount of 0 or less keeps the old count, but the window is still recomputed.
        if (newCount > 0) {
            this.count = newCount;
        }

        // Example: count 6, period 3 and blockSeconds 60 set flagged and a deadline 60 seconds
        // ahead; count 7 clears both.
        if (this.isCycleDue() && blockSeconds > 0) {
            this.flagged = true;
            this.deadline = DateUtils.getCurrentUnixTime() + blockSeconds;
        } else {
            this.flagged = false;
            this.deadline = 0;
        }

    }

    public void update(int limit, int period, int count, String key, String startTime, String currentKey, String endTime) {
        this.limit = limit;
        this.period = period;
        if (key.equals(currentKey)) {
            this.count = count;
        } else {
            this.count = 0;
        }

        // The cycle check and the limit added to now come from AppState.currentTimer, while
        // flagged and deadline are stored on this instance.
        if (AppState.currentTimer.isCycleDue()) {
            int now = DateUtils.getCurrentUnixTime();
            int elapsed = (int) DateUtils.getTimeDifference(startTime, endTime);
            // Example with this instance current and limit 60: elapsed 20 gives a deadline 40
            // seconds ahead; elapsed 0 or 60 clears the window.
            if (elapsed > 0 && elapsed < this.limit) {
                this.flagged = true;
                this.deadline = now + AppState.currentTimer.limit - elapsed;
                return;
            }
        }

        this.flagged = false;
        this.deadline = 0;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
