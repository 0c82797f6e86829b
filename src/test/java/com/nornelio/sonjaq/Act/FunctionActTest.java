package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.nornelio.sonjaq.R;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ALib.AWidget.AGrid.AGrid;
import app.AppState;
import app.util.DisplayUtils;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/** 기능/공지 (menu item 3): the search distance and the notice list. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void fiveKmIsSavedAndFiltersTheNextPoll() {
        AppRun run = AppRun.start();
        // The driver stands east of 역삼동: orders 5003 and 5001 lie within 5 km, 5002 (서초동) about 7 km off.
        AppState.locationTracker.latitude = 37.5045;
        AppState.locationTracker.longitude = 127.0850;
        run.withOrders();
        AGrid newOrders = run.main.findViewById(R.id.agrMainAct_NewOrder);
        assertEquals(3, newOrders.getItemCount());

        FunctionAct act = run.menu(3, FunctionAct.class);
        AppRun.tap(act, R.id.btnFunctionAct_FunctionPage);
        AppRun.tap(act, R.id.btnFunctionAct_Function_Km3);
        assertEquals("5Km", AppRun.text(act, R.id.btnFunctionAct_Function_Km3));
        AppRun.tap(act, R.id.btnFunctionAct_Apply);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        AppRun.back(run.main, act);
        assertEquals(5000, RuntimeEnvironment.getApplication()
                .getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).getInt("viewKm", 0));

        run.nextPoll();
        assertEquals(2, newOrders.getItemCount());
    }

    @Test
    public void aNoticeOfTheChosenDayOpensWithItsText() {
        State state = server.host.state();
        LocalDate yesterday = state.today().minusDays(1);
        State.Notice n = new State.Notice();
        n.code = 3; n.company = "1001"; n.branch = "01"; n.date = yesterday; n.time = yesterday.atTime(9, 15);
        n.title = "휴무 안내"; n.content = "5월 5일은 쉽니다.";
        synchronized (state) {
            state.notices.add(n);
        }
        FunctionAct act = AppRun.start().menu(3, FunctionAct.class);
        // It opens on the notice tab with today's two notices.
        AGrid list = act.findViewById(R.id.agrFunctionAct_Vac_list);
        assertEquals(2, list.getItemCount());

        AppRun.tap(act, R.id.btnFunctionAct_Vac_Sdate);
        SettleActTest.chooseDay(act, yesterday);
        AppRun.tap(act, R.id.btnFunctionAct_Vac_Search);
        assertEquals(1, list.getItemCount());
        AppRun.tap(list, 10, DisplayUtils.dpToPx(26) * 1.5f);
        HelpTextAct text = AppRun.open(act, HelpTextAct.class);
        assertEquals("휴무 안내", AppRun.text(text, R.id.tvHelpTextAct_Title));
        assertEquals("5월 5일은 쉽니다.", AppRun.text(text, R.id.tvHelpTextAct_Content));
    }
}
