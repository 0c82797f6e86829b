/*
 * Holds one of three fixed download descriptors (remote URL, directory under the storage root,
 * file name) and turns it into local paths. A select method passes a descriptor to apply, which
 * copies it into the mutable fields and creates the directory. Before any select, the getters
 * return an empty URL and the bare storage root.
 */
package update;

import app.config.HostConfig;
import app.util.FileUtils;

public class ApkSource {
	private final String[] MAIN_APP_SOURCE = {
			HostConfig.downloadBaseUrl + "MainApp(SAMSUNG-GALUXYS).apk",
			"/Android/data/com.example.mainapp/apk", "/MainApp(SAMSUNG-GALUXYS).apk" };
	private final String[] DRIVER_APP_SOURCE = {
			HostConfig.downloadBaseUrl + "DriverApp(ANDROID).apk",
			"/Android/data/com.example.driverapp/apk", "/DriverApp(ANDROID).apk" };
	private final String[] MAP_APP_SOURCE = {
			HostConfig.downloadBaseUrl + "MapApp.apk",
			"/Android/data/com.example.mainapp/apk", "/MapApp.apk" };

	private String url = "";
	private String directory = "";
	private String fileName = "";

	/**
	 * apkInfo needs at least three entries in the order URL, directory, file name. A shorter array
	 * throws before the directory is created.
	 */
	public void apply(String[] apkInfo) {
		this.url = apkInfo[0];
		this.directory = apkInfo[1];
		this.fileName = apkInfo[2];
		FileUtils.createDirectory(getDirectoryPath());
	}

	public String getUrl() {
		return this.url;
	}

	public String getDirectoryPath() {
		// storageRoot is read on every call, so paths follow whatever value UpdateManager last
		// stored there. File names start with a slash so they join directly onto the directory.
		return UpdateManager.storageRoot + this.directory;
	}

	public String getFilePath() {
		return getDirectoryPath() + this.fileName;
	}

	public void selectMapApp() {
		apply(MAP_APP_SOURCE);
	}

	public void selectMainApp() {
		apply(MAIN_APP_SOURCE);
	}

	public void selectDriverApp() {
		apply(DRIVER_APP_SOURCE);
	}
}
