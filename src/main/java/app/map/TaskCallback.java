package app.map;

public interface TaskCallback {

	/**
	 * Called when an order marker is touched, with that marker's index and texts.
	 */
	public void onItemTouch(int index, String title, String subtitle, String code, String extra1, String extra0, String extra2);
}
