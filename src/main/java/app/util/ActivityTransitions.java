/*
 * Applies the fade and hold animations to the next activity switch and ignores any exception the
 * call raises.
 */
package app.util;

import android.app.Activity;

import com.nornelio.sonjaq.R;

public class ActivityTransitions {

	/**
	 * 액티비티 전환 시 fade/hold 애니메이션을 적용한다.
	 */
	public static void disableTransition(Activity activity) {
		try {
			activity.overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		catch (Exception ignored) {
		}
	}
}
