/*
 * Appends a signed millisecond count to a caller's builder as day, hour, minute, second and
 * millisecond units, each written only when its part is non-zero, so 90061001 gives "1d1h1m1s1ms"
 * and 3600000 gives "1h".
 */
package location.request;

public final class DurationFormatter {
  private static final long MILLIS_IN_SECOND = 1000;
  private static final long MILLIS_IN_MINUTE = 60 * 1000;
  private static final long MILLIS_IN_HOUR = 60 * 60 * 1000;
  private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

  public static void appendDuration(long duration, StringBuilder out) {
    // Zero is handled first because every unit check below would be skipped, leaving nothing
    // appended.
    if (duration == 0) {
      out.append("0s");
      return;
    }
    out.ensureCapacity(out.length() + 27);
    boolean minValue = false;
    if (duration < 0) {
      out.append("-");
      // Negating Long.MIN_VALUE overflows back to itself, so Long.MAX_VALUE, which has the same
      // whole-day count, is used and the flag corrects the sub-day remainder below.
      if (duration == Long.MIN_VALUE) {
        duration = Long.MAX_VALUE;
        minValue = true;
      } else {
        duration = -duration;
      }
    }
    if (duration >= MILLIS_IN_DAY) {
      out.append(duration / MILLIS_IN_DAY);
      out.append("d");
      duration %= MILLIS_IN_DAY;
    }
    if (minValue) {
      // Long.MIN_VALUE cannot be negated; use the remainder of its magnitude after whole days
      duration = 25975808L;
    }
    if (duration >= MILLIS_IN_HOUR) {
      out.append(duration / MILLIS_IN_HOUR);
      out.append("h");
      duration %= MILLIS_IN_HOUR;
    }
    if (duration >= MILLIS_IN_MINUTE) {
      out.append(duration / MILLIS_IN_MINUTE);
      out.append("m");
      duration %= MILLIS_IN_MINUTE;
    }
    if (duration >= MILLIS_IN_SECOND) {
      out.append(duration / MILLIS_IN_SECOND);
      out.append("s");
      duration %= MILLIS_IN_SECOND;
    }
    // Only the leftover under one second reaches here, e.g. 1500 gives "1s500ms".
    if (duration > 0) {
      out.append(duration);
      out.append("ms");
    }
  }
}
