/*
 * Starts background APK downloads and returns local file paths for three fixed packages. Each
 * public method builds a fresh ApkSource and selects one descriptor. The download methods hand its
 * URL and path to a DownloadTask on a new thread; the path methods return the file path. The
 * constructor refreshes the static storageRoot that ApkSource reads.
 */
package update;

import android.os.Environment;
import android.os.Handler;

public class UpdateManager {
	/**
	 * Keeps this default until an UpdateManager is constructed, or if the Environment call throws.
	 * Being static, the last constructor call sets the value for all readers.
	 */
	public static String storageRoot = "/mnt/sdcard";
	public UpdateManager(){
		try {
			storageRoot =
					Environment.getExternalStorageDirectory().toString();
		} catch (Exception e) {
			
		}		
	}
	/**
	 * Returns 1 as soon as the thread starts, not when the download succeeds; the outcome arrives
	 * later through the handler. It returns 0 only if creating or starting the thread throws.
	 */
	private int startDownload(ApkSource apkSource, Handler handler){
		try {
			DownloadTask task = new DownloadTask(apkSource.getUrl(),
					apkSource.getFilePath(), handler);
			new Thread(task).start();
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}	
	public int downloadMapApp(Handler handler) {
		try {
			ApkSource source = new ApkSource();
			source.selectMapApp();
			return startDownload(source, handler);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public int downloadMainApp(Handler handler) {
		try {
			ApkSource source = new ApkSource();
			source.selectMainApp();
			return startDownload(source, handler);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public int downloadDriverApp(Handler handler) {
		try {
			ApkSource source = new ApkSource();
			source.selectDriverApp();
			return startDownload(source, handler);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Selecting a descriptor also creates its directory, so even this path lookup has that side
	 * effect.
	 */
	public String getMapAppPath() {
		ApkSource source = new ApkSource();
		source.selectMapApp();
		return source.getFilePath();
	}

	public String getMainAppPath() {
		ApkSource source = new ApkSource();
		source.selectMainApp();
		return source.getFilePath();
	}
	
	public String getDriverAppPath() {
		ApkSource source= new ApkSource();
		source.selectDriverApp();
		return source.getFilePath();
	}
}
