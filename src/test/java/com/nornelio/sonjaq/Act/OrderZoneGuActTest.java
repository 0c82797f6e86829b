package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppState;
import app.route.RouteSelector;
import app.util.SoundPlayer;
import testsupport.AppRun;
import view.ZoneCheckView;

/** The zone picker: the check boxes ZoneAdapter binds stage regions and areas in the zone's RouteSelector. */
@RunWith(RobolectricTestRunner.class)
public class OrderZoneGuActTest {
    RouteSelector zones;

    @Before
    public void zonesLoaded() {
        AppState.soundPlayer = new SoundPlayer(RuntimeEnvironment.getApplication());
        // As OrderZoneGuAct's reply handler fills the selectors from InitValInfoZone rows [zone, gu, dong].
        zones = AppState.zone101 = new RouteSelector();
        zones.addRoute("11001", "서울", "강남구");
        zones.addRoute("11002", "서울", "서초구");
        zones.addRoute("41001", "경기", "성남시");
    }

    OrderZoneGuAct open() {
        return Robolectric.buildActivity(OrderZoneGuAct.class, new Intent().putExtra("ZoneType", 101)).setup().get();
    }

    /** The boxes on screen, group 0 expanded: 서울시전체, 강남구, 서초구, 경기도전체. */
    ArrayList<ZoneCheckView> boxes(OrderZoneGuAct act) {
        ViewGroup list = act.findViewById(R.id.lvOrderViewZoneGuAct_Zone);
        ArrayList<ZoneCheckView> boxes = new ArrayList<ZoneCheckView>();
        for (int i = 0; i < list.getChildCount(); i++)
            boxes.add((ZoneCheckView) ((ViewGroup) list.getChildAt(i)).getChildAt(0));
        return boxes;
    }

    @Test
    public void bindingStagesNothingCheckingStagesAndOkReturnsTheCodes() {
        OrderZoneGuAct act = open();
        ArrayList<ZoneCheckView> boxes = boxes(act);
        assertEquals(4, boxes.size());
        assertEquals("경기도전체", boxes.get(3).getText().toString());
        assertEquals(0, zones.stagedCount());

        boxes.get(2).performClick();
        boxes.get(3).performClick();
        assertEquals(2, zones.stagedCount());
        assertEquals("", zones.selectedNames());
        AppRun.tap(act, R.id.btnOrderViewZoneGuAct_Ok);
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("11002,410", result.getStringExtra("tagResult_GuCds"));
        assertEquals("서초,경기", result.getStringExtra("tagResult_GuNms"));
    }

    @Test
    public void reopeningShowsTheCommittedPicksCheckedAndCancelKeepsThem() {
        zones.stageSelection(new int[]{0, 1});
        zones.commitStaged();
        zones.clearStaged();
        OrderZoneGuAct act = open();
        ArrayList<ZoneCheckView> boxes = boxes(act);
        assertTrue(boxes.get(2).isChecked());
        assertFalse(boxes.get(1).isChecked());
        assertEquals(1, zones.stagedCount());

        boxes.get(2).performClick();
        assertEquals(0, zones.stagedCount());
        AppRun.tap(act, R.id.btnOrderViewZoneGuAct_Cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertEquals("11002", zones.selectedNames());
    }
}
