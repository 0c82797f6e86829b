package bluetooth.serial;

/**
 * Don't apply any format to the received payload (return the array as is)
 */
public class PassThroughFilter {
	/**
	 * Returns the same array instance, so the payload passes through unchanged.
	 */
	byte[] filter(byte[] payload) {
		return payload;
	}
}
