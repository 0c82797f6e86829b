package app.errors;

import com.google.android.gms.common.api.Status;

/**
 *  An interface implemented by results that carry a {@link Status}.
 */
public interface HasStatus {
  /**
   * Returns the status of this result.
   */
  Status getStatus();
}
