package app.errors;

import com.google.android.gms.common.api.Status;

/**
 *  Class representing a {@link Status} returned from an API call in exception form.
 */
public class StatusException extends Exception {
  @Deprecated
  protected final Status status;

  private static String messageOf(Status status) {
    // A null status message leaves nothing after the colon, so the message still starts with the
    // code and ": ".
    return status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : "");
  }

  /**
   * Construct an exception from a {@code status}
   */
  public StatusException(Status status) {
    super(messageOf(status));
    this.status = status;
  }

  /**
   * Returns the status this exception was created from.
   */
  public Status getStatus() {
    return status;
  }
}
