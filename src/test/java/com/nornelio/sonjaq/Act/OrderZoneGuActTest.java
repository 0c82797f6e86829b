/*
 * Checks how auto-dispatch zones are chosen, committed and restored. The first test goes through
 * the menu, the picker filled from the server's zone list and the apply button. It then calls
 * AppRun.start a second time, which reloads the zones from the preferences. The second test fills
 * AppState.zone101 by hand and builds OrderZoneGuAct directly, showing that committed picks are
 * staged again when the picker opens and that cancel leaves the committed set unchanged.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppState;
import app.route.RouteSelector;
import app.util.SoundPlayer;
import testsupport.AppRun;
import testsupport.StandInRule;
import view.ZoneCheckView;

/**
 * 자동배차 지역 (menu item 7): AutoBaechaZoneSetAct, and the zone picker OrderZoneGuAct, whose check boxes
 * (ZoneAdapter) stage regions and areas in the zone's RouteSelector.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderZoneGuActTest {
    @Rule public StandInRule server = new StandInRule();

    /** The boxes on screen, group 0 expanded: 서울시전체, its areas, then the other regions' 전체. */
    static ArrayList<ZoneCheckView> boxes(OrderZoneGuAct act) {
        // Each list row is a group whose first child is the zone check box.
        ViewGroup list = act.findViewById(R.id.lvOrderViewZoneGuAct_Zone);
        ArrayList<ZoneCheckView> boxes = new ArrayList<ZoneCheckView>();
        for (int i = 0; i < list.getChildCount(); i++)
            boxes.add((ZoneCheckView) ((ViewGroup) list.getChildAt(i)).getChildAt(0));
        return boxes;
    }

    @Test
    public void zonesPickedFromTheServersListAreAppliedAndKeptAcrossARestart() {
        AppRun run = AppRun.start();
        AutoBaechaZoneSetAct set = run.menu(7, AutoBaechaZoneSetAct.class);
        AppRun.tap(set, R.id.btnAutoBaechaZoneSetAct_start_zone01_gu);
        OrderZoneGuAct picker = AppRun.open(set, OrderZoneGuAct.class);
        // The zones come from the server: 서울 강남구, 서초구, 종로구; 경기 성남시, 수원시.
        ArrayList<ZoneCheckView> boxes = boxes(picker);
        // Group 0 expanded shows 서울시전체, 강남구, 서초구 and 종로구, then 경기도전체, so index 2 is 서초구 and index
        // 4 is 경기도전체.
        assertEquals(5, boxes.size());
        assertEquals("경기도전체", boxes.get(4).getText().toString());
        boxes.get(2).performClick();
        boxes.get(4).performClick();
        AppRun.tap(picker, R.id.btnOrderViewZoneGuAct_Ok);
        AppRun.back(set, picker);
        ((CheckBox) set.findViewById(R.id.cbAutoBaechaZoneSetAct_start_zone01_use)).setChecked(true);
        AppRun.tap(set, R.id.btnAutoBaechaZoneSetAct_Apply);
        AppRun.back(run.main, set);
        // The two picks are saved as their codes joined by a comma.
        assertEquals("11002,410", AppState.config.gridSettings.startZone1.cdValue);

        // A new process: the zones come back from the preferences.
        set = AppRun.start().menu(7, AutoBaechaZoneSetAct.class);
        assertTrue(((CheckBox) set.findViewById(R.id.cbAutoBaechaZoneSetAct_start_zone01_use)).isChecked());
        // The button label lists the restored picks by their short names.
        assertEquals("서초,경기", AppRun.text(set, R.id.btnAutoBaechaZoneSetAct_start_zone01_gu));
        assertEquals(1, AppState.config.gridSettings.startZoneIndex.value);
        assertEquals("11002,410", AppState.config.gridSettings.startZone1.cdValue);
    }

    @Test
    public void reopeningShowsTheCommittedPicksCheckedAndCancelKeepsThem() {
        AppState.soundPlayer = new SoundPlayer(RuntimeEnvironment.getApplication());
        // As OrderZoneGuAct's reply handler fills the selectors from InitValInfoZone rows [zone, gu, dong].
        RouteSelector zones = AppState.zone101 = new RouteSelector();
        zones.addRoute("11001", "서울", "강남구");
        zones.addRoute("11002", "서울", "서초구");
        zones.addRoute("41001", "경기", "성남시");
        // The pair is group 0, child 1, which is 서초구: box 2 is the one shown checked below.
        zones.stageSelection(new int[]{0, 1});
        zones.commitStaged();
        // Staging is emptied after the commit, so whatever is staged later comes from the picker
        // itself.
        zones.clearStaged();
        OrderZoneGuAct act = Robolectric.buildActivity(OrderZoneGuAct.class, new Intent().putExtra("ZoneType", 101)).setup().get();
        ArrayList<ZoneCheckView> boxes = boxes(act);
        assertTrue(boxes.get(2).isChecked());
        assertFalse(boxes.get(1).isChecked());
        // Opening the picker stages the committed pick again: one entry.
        assertEquals(1, zones.stagedCount());

        boxes.get(2).performClick();
        // Unchecking removes it from the staged picks without touching the committed set.
        assertEquals(0, zones.stagedCount());
        AppRun.tap(act, R.id.btnOrderViewZoneGuAct_Cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        // Cancel drops the staged change, so the committed code 11002 remains.
        assertEquals("11002", zones.selectedCodes());
    }
}
