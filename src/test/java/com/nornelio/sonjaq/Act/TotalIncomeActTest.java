/*
 * Opens the sales screen from MainAct's menu item 5 and checks its date line and its card, cash
 * and total labels against the server's seeded orders.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;

import com.nornelio.sonjaq.R;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppRun;
import testsupport.StandInRule;

/** 매출조회 (menu item 5): today's card and cash payments of the driver. */
@RunWith(RobolectricTestRunner.class)
public class TotalIncomeActTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void showsTodaysCountsAndAmounts() {
        TotalIncomeAct act = AppRun.start().menu(5, TotalIncomeAct.class);
        LocalDate today = server.host.state().today();
        // The date has no zero padding and spaces between parts, and is compared against the
        // server's today so the check follows the seed rather than a fixed day.
        assertEquals(today.getYear() + "년 " + today.getMonthValue() + "월 " + today.getDayOfMonth() + "일",
                AppRun.text(act, R.id.tvTotalIncomeAct_Date));
        // Seed: order 5007's card payment of 22,000 today; the cash order 5009 was done yesterday.
        assertEquals("1 건", AppRun.text(act, R.id.tvTotalIncomeAct_CreditCount));
        assertEquals("22,000 원", AppRun.text(act, R.id.tvTotalIncomeAct_CreditAmt));
        assertEquals("0 건", AppRun.text(act, R.id.tvTotalIncomeAct_CashCount));
        assertEquals("0 원", AppRun.text(act, R.id.tvTotalIncomeAct_CashAmt));
        // The totals are card plus cash: 1 + 0 orders and 22,000 + 0 won.
        assertEquals("1 건", AppRun.text(act, R.id.tvTotalIncomeAct_TotalCount));
        assertEquals("22,000 원", AppRun.text(act, R.id.tvTotalIncomeAct_TotalAmt));
    }
}
