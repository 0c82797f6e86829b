/*
 * Checks that the car-view page builds one check box per code in settings.carViewCodes. A box
 * shows its name from lookup.carViewNames, or the bare code when no name exists, and is checked
 * when its code is in config.carViewSetting. Apply writes the checked codes back as CSV. The test
 * builds the AppState singletons by hand and starts ConfigAct directly. No server rule is used, so
 * nothing here goes through login.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nornelio.sonjaq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppState;
import app.ServerSettings;
import app.TtsOverlay;
import app.config.AppConfig;
import app.util.SoundPlayer;
import settings.model.EntryTable;
import settings.model.SettingEntry;
import testsupport.AppRun;

/** The car-view list of the settings screen: CarListAdapter's boxes from the stored CSV, and the CSV Apply writes back. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActTest {

    @Test
    public void boxesFollowTheStoredCodesAndApplyStoresTheCheckedOnes() {
        // As MainAct leaves AppState after InitValInfoCommonU (VIEW rows) and the stored settings.
        Context app = RuntimeEnvironment.getApplication();
        // ConfigAct is built without MainAct, so every AppState member it uses is set here first.
        AppState.soundPlayer = new SoundPlayer(app);
        AppState.overlay = new TtsOverlay(app);
        AppState.config = new AppConfig();
        AppState.settings = new ServerSettings();
        // Three codes make three rows, whether or not each has a name.
        AppState.settings.carViewCodes = "0000,0100,0200";
        AppState.lookup = new EntryTable();
        // Only two codes get names, which leaves 0200 without one.
        for (String[] kv : new String[][]{{"0000", "오토바이"}, {"0100", "다마스"}}) {
            SettingEntry e = new SettingEntry();
            e.key = kv[0];
            e.value = kv[1];
            AppState.lookup.carViewNames.add(e);
        }
        // The stored setting checks 0100 and 0200 but not 0000.
        AppState.config.carViewSetting.value = "0100,0200";

        ConfigAct act = Robolectric.buildActivity(ConfigAct.class).setup().get();
        AppRun.tap(act, R.id.btnConfigAct_CarPage);
        ListView list = act.findViewById(R.id.lvConfigAct_Car);
        // Each row is a CheckBox child of the list, in the order of carViewCodes.
        assertEquals(3, list.getChildCount());
        CheckBox bike = (CheckBox) list.getChildAt(0), damas = (CheckBox) list.getChildAt(1), unnamed = (CheckBox) list.getChildAt(2);
        assertEquals("오토바이", bike.getText().toString());
        // With no name in the lookup, the box shows its code.
        assertEquals("0200", unnamed.getText().toString());
        assertFalse(bike.isChecked());
        assertTrue(damas.isChecked() && unnamed.isChecked());

        // The clicks flip 0000 on and 0200 off, leaving 0000 and 0100 checked.
        bike.performClick();
        unnamed.performClick();
        AppRun.tap(act, R.id.btnConfigAct_Apply);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The checked codes are joined with commas in list order.
        assertEquals("0000,0100", AppState.config.carViewSetting.value);
    }
}
