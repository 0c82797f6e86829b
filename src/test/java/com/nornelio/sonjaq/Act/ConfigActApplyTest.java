/*
 * Exercises the settings screen opened from menu item 2. Values are changed on its tabs and Apply
 * is pressed. The screen is closed back to MainAct, and the tests then read the
 * NornelioQ_ProgConfig preferences and the audio volume that MainAct's handling left. Reopening
 * the screen checks that the saved values show again. The navigation choice is tested three ways:
 * kept when none is chosen, reset by the default button, and replaced when the stored app is no
 * longer installed.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.nornelio.sonjaq.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppState;
import testsupport.AppRun;
import testsupport.StandInRule;

/** 환경설정 (menu item 2): Apply copies the tabs into the settings, MainAct saves them and rebuilds. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActApplyTest {
    /**
     * Supplies the server the app logs in to during AppRun.start.
     */
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void applyChangesSavesAndKeepsNoNavigation() {
        AppRun run = AppRun.start();
        ConfigAct act = run.menu(2, ConfigAct.class);
        // No navigation app is stored, so the first button (없음) is the chosen one.
        assertEquals(Color.WHITE, ((Button) act.findViewById(R.id.btnConfigAct_Config_NaviGoogle)).getCurrentTextColor());

        // The font size button opens a list dialog, and choosing item 6 makes the button read
        // "20".
        AppRun.tap(act, R.id.btnConfigAct_NewOrder_FontSize0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        assertEquals("20", ((Button) act.findViewById(R.id.btnConfigAct_NewOrder_FontSize0)).getText().toString());
        ((CheckBox) act.findViewById(R.id.cbConfigAct_FontBold)).setChecked(false);
        ((CheckBox) act.findViewById(R.id.cbConfigAct_GridThemeBlackYN)).setChecked(true);
        ((CheckBox) act.findViewById(R.id.cbConfigAct_Mark_NewOrderYN)).setChecked(true);
        ((SeekBar) act.findViewById(R.id.sbConfigAct_Config_Sound)).setProgress(40);
        // Apply only sets RESULT_OK. The values reach the preferences when MainAct receives the
        // result at the back() below.
        AppRun.tap(act, R.id.btnConfigAct_Apply);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        AppRun.back(run.main, act);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
        assertEquals(20, prefs.getInt("fontSize", 0));
        assertFalse(prefs.getBoolean("FontBoldYN", true));
        assertTrue(prefs.getBoolean("GridThemeBlackYN", false));
        assertTrue(prefs.getBoolean("markNewOrderYN", false));
        assertEquals(40, prefs.getInt("volPercent", 0));
        assertEquals("none", prefs.getString("naviAppName", ""));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is the stream maximum times 40 percent in integer arithmetic. A maximum of
        // 15, for example, gives 15 * 40 / 100 = 6.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The font change asked MainAct for a rebuild, which it did.
        assertFalse(AppState.needsRestart);

        // A reopened screen reads the saved values, so the "none" navigation and size 20 both
        // survive the save.
        act = run.menu(2, ConfigAct.class);
        assertEquals(Color.WHITE, ((Button) act.findViewById(R.id.btnConfigAct_Config_NaviGoogle)).getCurrentTextColor());
        assertEquals("20", ((Button) act.findViewById(R.id.btnConfigAct_NewOrder_FontSize0)).getText().toString());
    }

    @Test
    public void defaultsBringBackNoNavigation() {
        AppRun run = AppRun.start();
        ConfigAct act = run.menu(2, ConfigAct.class);
        // The navigation buttons are on the config page, so that tab is opened first.
        AppRun.tap(act, R.id.btnConfigAct_ConfigPage);
        AppRun.tap(act, R.id.btnConfigAct_Config_NaviKimgisa);
        AppRun.tap(act, R.id.btnConfigAct_Apply);
        AppRun.back(run.main, act);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
        // The stored value is the navigation app's package name, not the button label.
        assertEquals("com.locnall.KimGiSa", prefs.getString("naviAppName", ""));

        act = run.menu(2, ConfigAct.class);
        // White text marks the chosen navigation button.
        assertEquals(Color.WHITE, ((Button) act.findViewById(R.id.btnConfigAct_Config_NaviKimgisa)).getCurrentTextColor());
        AppRun.tap(act, R.id.btnConfigAct_Default);
        // The default button asks for confirmation, and "예" accepts it.
        AppRun.press("예");
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        AppRun.back(run.main, act);
        assertEquals("none", prefs.getString("naviAppName", ""));
        // The defaults also restore font size 26.
        assertEquals(26, prefs.getInt("fontSize", 0));
    }

    /** Rousen, chosen before, has been uninstalled since: its button is hidden and the navigation picked now is kept. */
    @Test
    public void aNavigationPickedOverAnUninstalledRousenIsKept() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
        // commit() rather than apply() writes the value before the app starts and reads it.
        prefs.edit().putString("naviAppName", "com.rousen.app").commit();
        AppRun run = AppRun.start();
        ConfigAct act = run.menu(2, ConfigAct.class);
        AppRun.tap(act, R.id.btnConfigAct_ConfigPage);
        AppRun.tap(act, R.id.btnConfigAct_Config_NaviGildosa);
        AppRun.tap(act, R.id.btnConfigAct_Apply);
        AppRun.back(run.main, act);
        // The new choice is stored in place of the stored package that is not installed.
        assertEquals("com.eksys.gis.shopnavimap", prefs.getString("naviAppName", ""));
    }
}
