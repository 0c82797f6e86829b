/*
 * Reports whether a package name appears among the installed applications by scanning the list
 * linearly; any exception from the package manager gives false.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtils {
	
	/**
	 * 패키지 설치 여부.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			PackageManager manager = context.getPackageManager();
			List<ApplicationInfo> appList = manager.getInstalledApplications(0);

			for (int i = 0; i < appList.size(); i++) {
				ApplicationInfo item = appList.get(i);

				if (item.packageName.equals(packageName)) {
					return true;
				}
			}
		}
		catch (Exception ignored) {
		}
		return false;
	}
}
