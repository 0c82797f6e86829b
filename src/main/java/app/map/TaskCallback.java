package app.map;

public interface TaskCallback {

	/**
	 * Single callback for a finished task, carrying its integer result code and the related
	 * strings.
	 */
	public void onTaskResult(int result, String key, String msg, String proc, String filepath, String attached, String info);
}
