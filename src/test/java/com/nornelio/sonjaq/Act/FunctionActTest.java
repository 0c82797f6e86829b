/*
 * Adds a notice dated the day before the server's current day. It then opens 기능/공지 from the menu,
 * where two notices of the current day show. Choosing the earlier day and searching narrows the
 * list to the added notice, and tapping that row opens HelpTextAct with the notice's title and
 * content.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;

import com.nornelio.sonjaq.R;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ALib.AWidget.AGrid.AGrid;
import app.util.DisplayUtils;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/** 기능/공지 (menu item 3): the notice list (its search distance: MainActTest). */
@RunWith(RobolectricTestRunner.class)
public class FunctionActTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void aNoticeOfTheChosenDayOpensWithItsText() {
        State state = server.host.state();
        // The day is taken from the server state's today, not the device clock, so the search date
        // matches the server's data.
        LocalDate yesterday = state.today().minusDays(1);
        State.Notice n = new State.Notice();
        n.code = 3; n.company = "1001"; n.branch = "01"; n.date = yesterday; n.time = yesterday.atTime(9, 15);
        n.title = "휴무 안내"; n.content = "5월 5일은 쉽니다.";
        // The notice is added while holding state's monitor, like every other edit to the server
        // state.
        synchronized (state) {
            state.notices.add(n);
        }
        FunctionAct act = AppRun.start().menu(3, FunctionAct.class);
        // It opens on the notice tab with today's two notices.
        AGrid list = act.findViewById(R.id.agrFunctionAct_Vac_list);
        assertEquals(2, list.getItemCount());

        AppRun.tap(act, R.id.btnFunctionAct_Vac_Sdate);
        // The date button's picker is answered with the helper used by SettleActTest.
        SettleActTest.chooseDay(act, yesterday);
        AppRun.tap(act, R.id.btnFunctionAct_Vac_Search);
        // Only the added notice carries the earlier date.
        assertEquals(1, list.getItemCount());
        // The tap lands one and a half 26 dp heights down; where 26 dp is 26 px, that is 39 px.
        // The opened HelpTextAct shows that it hit the only row.
        AppRun.tap(list, 10, DisplayUtils.dpToPx(26) * 1.5f);
        HelpTextAct text = AppRun.open(act, HelpTextAct.class);
        assertEquals("휴무 안내", AppRun.text(text, R.id.tvHelpTextAct_Title));
        assertEquals("5월 5일은 쉽니다.", AppRun.text(text, R.id.tvHelpTextAct_Content));
    }
}
