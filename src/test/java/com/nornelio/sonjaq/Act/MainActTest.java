package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppRun;
import testsupport.StandInRule;

/** The start and the main screen's jobs, through MainAct as the launcher starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void startLogsInAndShowsTheDriverWithBothLists() {
        MainAct main = AppRun.start().main;
        assertEquals("김철수 출근", main.statusText.getText().toString());
        assertEquals("배차(3)", main.baechaTab.getText().toString());
        assertEquals(3, main.baechaGrid.getItemCount());
        AppRun.advance(3000);
        assertEquals(3, main.newOrderGrid.getItemCount());
    }
}
