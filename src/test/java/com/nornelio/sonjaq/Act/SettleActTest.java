/*
 * Drives the settlement screen that MainAct's menu item 4 opens, against the StandInRule server
 * seeded for driver 1001. It checks four pages: today's sums, a withdrawal request, the history
 * grid with its start date, and the notice page. Each test starts a fresh AppRun, taps page
 * buttons, and reads back labels, adapter-built list rows and AGrid rows. It compares balances
 * with the server's own state after each request. The helpers flatten a list row to text and tap
 * grid rows by position. They also pick a day in the ACalendar that a tap starts, then hand its
 * result back, so the date button updates only after that open, tap and back.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.nornelio.sonjaq.R;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ALib.AWidget.AGrid.AGrid;
import app.AppState;
import app.config.HostConfig;
import app.util.DisplayUtils;
import model.ArItem;
import testsupport.AppRun;
import testsupport.StandInRule;

/** 정산 (menu item 4): today's summary, withdrawal, history with ACalendar and ChargeHisInfoAct, the notice page. */
@RunWith(RobolectricTestRunner.class)
public class SettleActTest {
    /**
     * The rule's server holds the seeded orders and balances the screens load, and its state can
     * be read after a request to see what was actually recorded.
     */
    @Rule public StandInRule server = new StandInRule();

    SettleAct open() {
        // MainAct's start chain runs first; menu(4, ...) then asserts that the screen started from
        // the menu is SettleAct.
        return AppRun.start().menu(4, SettleAct.class);
    }

    /** The texts of the first row a list's adapter builds, one a line. */
    static String rowText(ListView list) {
        // Only row 0 is built, with no recycled view, so the text is what the adapter produces
        // fresh; an empty adapter fails here rather than returning blank text.
        return AppRun.text(list.getAdapter().getView(0, null, list));
    }

    /** Taps grid row i (the header is one row high), on the grid or on its scroller. */
    static void tapRow(View grid, int i) {
        // The header and each row are 20 dp high, so the middle of row i lies at 20 dp × (i +
        // 1.5); for i = 1 that is 50 dp, inside the second data row, and x = 10 px keeps the tap
        // in the first column.
        AppRun.tap(grid, 10, DisplayUtils.dpToPx(20) * (i + 1.5f));
    }

    /** In the ACalendar parent started (showing today), taps the day cell of day (today or the day before), hands it back. */
    static void chooseDay(android.app.Activity parent, LocalDate day) {
        ACalendar calendar = AppRun.open(parent, ACalendar.class);
        // Only today or the day before is supported, so a day number above today's must belong to
        // the previous month; for example, yesterday being the 31st while today is the 1st first
        // moves the calendar back one month.
        if (day.getDayOfMonth() > java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH))
            AppRun.tap(calendar, R.id.btnACal_PreMonth);
        // The first seven buttons are skipped, so a matching number there is never tapped; the
        // first match from index 7 on is tapped and the search stops.
        for (int i = 7; i < calendar.dayButtons.length; i++)
            if (calendar.dayButtons[i].getText().toString().equals(Integer.toString(day.getDayOfMonth()))) {
                AppRun.tap(calendar.dayButtons[i], 1, 1);
                break;
            }
        // Returning the calendar's result as onActivityResult is what writes the chosen date onto
        // the parent's button.
        AppRun.back(parent, calendar);
    }

    @Test
    public void todayShowsTheSeededDaysSums() {
        SettleAct act = open();
        // Driver 1001: 20,000 carried over, card payment 22,000 for order 5007 (done today, 탁송료 2,000).
        assertEquals(20000, AppState.settlement.previousBalance);
        assertEquals(42000, AppState.settlement.balance);
        String row = rowText(act.findViewById(R.id.lvSettleAct_Today_Content));
        // Labels come before their amounts and each sales kind gives a count then a sum, so this
        // prefix pins both the order and the values: 20,000 carried over plus 22,000 card gives
        // 42,000.
        assertTrue(row, row.startsWith("잔고\n전일\n20,000원\n42,000원\n매출\n신용총매출\n1건\n22,000원\n현금총매출\n0건\n0원\n"));
        assertTrue(row, row.contains("탁송료수입\n1건\n2,000원\n"));
        // Before any request the withdrawal page's remaining amount is the whole balance.
        assertEquals("42,000원", AppRun.text(act, R.id.tvSettleAct_ReqOutputMoney_RemainContent));
    }

    @Test
    public void withdrawalIsCheckedSentAndShownMergedWithItsFee() {
        SettleAct act = open();
        AppRun.tap(act, R.id.btnSettleAct_ReqOutputMoneyPage);
        EditText amount = act.findViewById(R.id.etSettleAct_ReqOutputMoney_ReqAmtInput);
        // 1500 is not a multiple of 1000, so the screen refuses it locally; the unchanged server
        // balance shows nothing was sent.
        amount.setText("1500");
        AppRun.tap(act, R.id.btnSettleAct_ReqOutputMoney_ReqMoney);
        assertTrue(AppRun.dialogText().contains("1000원단위"));
        assertEquals(42000, server.host.state().balance("1001"));
        AppRun.press("확인");

        // More than the balance allows after the 500 fee and the 10,000 minimum: the server refuses.
        amount.setText("40000");
        AppRun.tap(act, R.id.btnSettleAct_ReqOutputMoney_ReqMoney);
        assertTrue(AppRun.dialogText().contains("충전금이 부족합니다"));
        AppRun.press("확인");

        amount.setText("5000");
        AppRun.tap(act, R.id.btnSettleAct_ReqOutputMoney_ReqMoney);
        assertTrue(AppRun.dialogText().contains("출금요청에 성공했습니다"));
        // After the accepted request the server keeps 42,000 − 5,000 − 500 = 36,500, the same
        // total the history row shows.
        assertEquals(42000 - 5000 - 500, server.host.state().balance("1001"));
        AppRun.press("확인");

        // OK opens the history from today: the card payment, then the withdrawal and its 500 fee as one line.
        assertEquals(View.VISIBLE, act.findViewById(R.id.pageSettleAct_WithdrawHistory).getVisibility());
        AGrid grid = act.findViewById(R.id.agrSettleAct_WithdrawHistory_list);
        // Two rows, not three: the fee is folded into the withdrawal row.
        assertEquals(2, grid.getItemCount());
        // Row 1 is the withdrawal; values[2] is its description, values[3] the signed amount
        // including the fee, values[4] the running total.
        tapRow(grid, 1);
        ArItem withdrawal = grid.getSelectedItem();
        assertEquals("출금", withdrawal.values[2]);
        assertEquals("-5500", withdrawal.values[3]);
        assertEquals("36500", withdrawal.values[4]);
        // Selecting the row started ChargeHisInfoAct, which open builds from the intent the app
        // used.
        ChargeHisInfoAct detail = AppRun.open(act, ChargeHisInfoAct.class);
        String shown = rowText(detail.findViewById(R.id.lvChargeHisInfoAct));
        assertTrue(shown, shown.contains("내용\n출금\n금액\n-5500\n총액\n36500\n"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void historyStartsAtTheDateChosenInTheCalendar() {
        SettleAct act = open();
        AppRun.tap(act, R.id.btnSettleAct_WithdrawHistoryPage);
        AGrid grid = act.findViewById(R.id.agrSettleAct_WithdrawHistory_list);
        // The start date defaults to today, so only today's card payment is listed.
        assertEquals(1, grid.getItemCount());
        // On a 360 dp screen the five columns (500 dp) are wider than the page: the grid is as wide, in a sideways scroller.
        HorizontalScrollView scroller = (HorizontalScrollView) grid.getParent();
        assertEquals(DisplayUtils.dpToPx(360), scroller.getWidth());
        assertEquals(DisplayUtils.dpToPx(500), grid.getWidth());
        // Scrolling past the end is clamped at the grid width minus the scroller width, 500 − 360
        // = 140 dp.
        scroller.scrollTo(grid.getWidth(), 0);
        assertEquals(grid.getWidth() - scroller.getWidth(), scroller.getScrollX());

        // This tap starts the ACalendar that chooseDay then drives.
        AppRun.tap(act, R.id.btnSettleAct_WithdrawHistory_Sdate);
        LocalDate yesterday = server.host.state().today().minusDays(1);
        chooseDay(act, yesterday);
        // The button shows the year, a line break, then month and day zero-padded to two digits
        // each; month 5, day 9 reads "05월09일".
        assertEquals(String.format("%d년\n%02d월%02d일", yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth()),
                AppRun.text(act, R.id.btnSettleAct_WithdrawHistory_Sdate));

        AppRun.tap(act, R.id.btnSettleAct_WithdrawHistory_Search);
        // Starting from yesterday adds the carried-over balance row ahead of today's payment.
        assertEquals(2, grid.getItemCount());
        // The tap goes through the scroller here instead of the grid; the row it selects is the
        // carry-over line.
        tapRow(scroller, 0);
        assertEquals("전일 이월", grid.getSelectedItem().values[2]);
        assertEquals("20000", grid.getSelectedItem().values[3]);
        ChargeHisInfoAct detail = AppRun.open(act, ChargeHisInfoAct.class);
        String shown = rowText(detail.findViewById(R.id.lvChargeHisInfoAct));
        assertTrue(shown, shown.contains("내용\n전일 이월\n금액\n20000\n"));
    }

    @Test
    public void noticeTabLoadsTheNoticePageAndHidesTheOthers() {
        SettleAct act = open();
        AppRun.tap(act, R.id.btnSettleAct_ReqOutputMoneyPage);
        // Going from the withdrawal page to the notice tab must hide the page shown before.
        AppRun.tap(act, R.id.btnSettleAct_NotiPage);
        assertEquals("공지", AppRun.text(act, R.id.btnSettleAct_NotiPage));
        assertEquals(View.VISIBLE, act.findViewById(R.id.pageSettleAct_Noti).getVisibility());
        // The hidden page is INVISIBLE rather than GONE, and the check is for exactly that.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.pageSettleAct_ReqOutputMoney).getVisibility());
        // Robolectric's WebView shadow records the last URL loaded without fetching it.
        String url = shadowOf((android.webkit.WebView) act.findViewById(R.id.wvSettleAct_Noti_webview)).getLastLoadedUrl();
        assertEquals(HostConfig.noticeUrl, url);
        // The app's configured notice URL must be the one the rule's server serves.
        assertEquals(server.host.noticeUrl(), url);
    }
}
