/*
 * Carries one tile's key, source URL and file paths, all fixed at construction, plus a state that
 * the downloading threads move between queued, running and saved.
 */
package app.map;

/**
 * One tile download. State 0 is queued, 1 running, 2 saved; a failed fetch goes back to 0 for
 * another try. The state is read and written from several threads.
 */
public class TileTask {

	private String key;
	private String url;
	private String imagePath;
	private String tempPath;
	private String downloadPath;
	/**
	 * volatile makes each write visible to other threads, but a getState followed by setState is
	 * still two separate steps.
	 */
	private volatile int state;

	public TileTask(String key, String url, String imagePath, String tempPath, String downloadPath) {
		this.key = key;
		this.url = url;
		this.imagePath = imagePath;
		this.tempPath = tempPath;
		this.downloadPath = downloadPath;
	}

	public String getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getTempPath() {
		return tempPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
