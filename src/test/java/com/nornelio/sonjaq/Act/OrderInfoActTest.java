/*
 * Opens orders the way the driver does, through AppRun.start and a row of the dispatch grid, and
 * checks each action against the served state. Tests change the served order or driver records
 * before AppRun.start or before a button press, because the app reads them only when it loads the
 * grid or sends a request. Helpers keep the flows short: press taps a view, count reads the
 * confirm countdown, autoTake turns on auto-dispatch and returns the screen it opens, and stroke
 * feeds touch events to a signature pad. Results are read from the served state, the dialog text,
 * the activity's result intent, and MainAct once the result has been handed back.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.nornelio.sonjaq.R;
import com.nornelio.sonjaq.View.SignView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppState;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/**
 * An order opened as the driver opens it (the 배차 tab of the main screen, a tap on its row: OrderInfoX, then
 * OrderInfoAct) and its work against the stand-in: detail, confirm, cancel, pickup, completion with signature.
 * Grid 101 lists driver 1001's orders by dispatch time: 5006 (picked up), 5005 (office-dispatched 15 min ago),
 * 5004 (taken 30 s ago).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActTest {
    @Rule
    public StandInRule server = new StandInRule();

    /**
     * Taps one pixel inside the view's top-left corner, which lands on any non-empty view.
     */
    static void press(View v) {
        AppRun.tap(v, 1, 1);
    }

    @Test
    public void detailShowsTheOrderItsPlacesAndTimesAndDialsTheirPhones() {
        // The office assigns waiting order 5001 (with pickup and arrival places) to driver 1001.
        State.Order o = server.host.state().order(5001);
        // State "01" with driver 1001 puts the order on that driver's grid.
        o.state = "01";
        o.driver = "1001";
        o.dispType = "02";
        // Dispatched now, it is the newest of the four and sorts after 5006, 5005 and 5004, hence
        // row 3.
        o.dispTime = server.host.state().now();
        AppRun run = AppRun.start();
        OrderInfoAct info = run.openOrder(3);

        assertEquals("한빛상사", info.titleText.getText().toString());
        assertEquals("15,000", info.priceText.getText().toString());
        assertEquals("받을금액", info.totalLabel.getText().toString());
        assertEquals("현금", info.payConditionText.getText().toString());
        assertEquals("강남구 역삼동", info.pickupText.getText().toString());
        assertEquals("종로구 관철동", info.arriveText.getText().toString());
        assertEquals("픽업", info.pickupActionButton.getText().toString());
        press(info.receiptPointButton);
        assertEquals("<접수점>\n상호명 : 한빛상사\n전화번호 : 02-555-0001", info.contentList.getAdapter().getItem(0));
        press(info.closeContactButton);

        press(info.pickupButton);
        assertEquals("픽업지정보", info.headerText.getText().toString());
        assertEquals("(주)한빛상사", info.companyText.getText().toString());
        assertEquals("이민호", info.userText.getText().toString());
        press(info.addressButton);
        assertEquals("주소 : 서울 강남구 테헤란로 152\n약도 : 역삼역 3번 출구", info.itemList.getAdapter().getItem(0));
        press(info.closeItemButton);
        press(info.phoneButton);
        // The phone button starts a dial intent, not a call, so the number is only filled in.
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-555-0001", dial.getDataString());
        press(info.closeDetailButton);

        press(info.arriveButton);
        assertEquals("도착지정보", info.headerText.getText().toString());
        assertEquals("종로빌딩", info.companyText.getText().toString());
        press(info.closeDetailButton);

        // The requester has no place of its own: no number to dial.
        press(info.requestButton);
        assertEquals("의뢰지정보", info.headerText.getText().toString());
        press(info.hpButton);
        // With no place of its own the requester has no number, so a dialog appears instead of a
        // dial intent.
        assertEquals("확인\n전화번호가 없습니다.\n", AppRun.dialogText());
        AppRun.press("확인");
        press(info.closeDetailButton);

        press(info.processTimeButton);
        String times = AppRun.dialogText();
        // The dispatch time is shown as HH:mm; in ISO date-time text, characters 11 to 15 are hour
        // and minute, e.g. "…T09:05:30" gives "09:05". Pickup and completion stay empty for an
        // order not yet picked up.
        assertTrue(times, times.startsWith("처리시간\n접수시간 : 09:05\n배차시간 : " + o.dispTime.toString().substring(11, 16) + "\n픽업시간 : \n완료시간 : "));
    }

    @Test
    public void anotherDaysOrderInProgressOpensWithTheRestrictedPanel() {
        State state = server.host.state();
        // Moving 5006's date to yesterday makes it another day's order while it is still in
        // progress.
        state.order(5006).date = state.today().minusDays(1);
        OrderInfoAct info = AppRun.start().openOrder(0);
        assertEquals(5006, AppState.currentOrder.id);
        // Such an order opens disabled and shows the notice text.
        assertFalse(AppState.currentOrder.enabled);
        assertEquals(View.VISIBLE, info.noticeText.getVisibility());
    }

    /** The countdown's number on the confirm button, 확인(n). */
    static int count(OrderInfoAct info) {
        String label = info.confirmButton.getText().toString();
        // The label is 확인(n): "확인" takes indices 0 and 1 and "(" index 2, so the digits run from 3
        // to just before the closing bracket; "확인(12)" gives 12.
        return Integer.parseInt(label.substring(3, label.length() - 1));
    }

    /**
     * Turns auto-dispatch on and lets the polls run until MainAct takes an order; the OrderInfoAct it opens after.
     * MainAct is paused from then on, as under the screens it starts, so it polls no more.
     */
    static OrderInfoAct autoTake(AppRun run) {
        AppRun.tap(run.main, R.id.btnMainAct_AutoBaecha);
        // Polls at most five times, stopping as soon as MainAct has queued an activity for result,
        // which marks a taken order.
        for (int i = 0; i < 5 && shadowOf(run.main).peekNextStartedActivityForResult() == null; i++)
            run.nextPoll();
        run.main.onPause();
        // Backs out of the BaechaAct that MainAct started for the taken order, so MainAct receives
        // its result, then returns the OrderInfoAct started next.
        AppRun.back(run.main, AppRun.open(run.main, BaechaAct.class));
        return AppRun.open(run.main, OrderInfoAct.class);
    }

    @Test
    public void anAutoTakenOrderIsConfirmedWithinTheCountdown() {
        AppRun run = AppRun.start();
        OrderInfoAct info = autoTake(run);
        State.Order o = server.host.state().order(AppState.currentOrder.id);
        // An auto-taken order is already dispatched ("01") but waits for the driver's
        // confirmation.
        assertEquals("01", o.state);
        assertEquals(View.VISIBLE, info.confirmButton.getVisibility());
        assertEquals(View.VISIBLE, info.autoCancelButton.getVisibility());
        assertEquals(View.GONE, info.pickupActionButton.getVisibility());
        int before = count(info);
        AppRun.advance(2000);
        // Two seconds of clock time lower the number, so the countdown runs on the main looper's
        // clock.
        assertTrue(count(info) < before);

        press(info.confirmButton);
        // Confirming marks the served order and swaps the confirm button for the pickup button.
        assertTrue(o.confirmed);
        assertEquals(View.GONE, info.confirmButton.getVisibility());
        assertEquals(View.VISIBLE, info.pickupActionButton.getVisibility());
        // Twelve seconds, which cancel an unconfirmed order in the next test, change nothing once
        // it is confirmed.
        AppRun.advance(12000);
        assertEquals("01", o.state);
        assertFalse(info.isFinishing());
    }

    @Test
    public void anUnconfirmedAutoOrderIsCancelledAtZeroAndAutoDispatchStops() {
        AppRun run = AppRun.start();
        OrderInfoAct info = autoTake(run);
        State.Order o = server.host.state().order(AppState.currentOrder.id);
        AppRun.advance(12000);
        // The countdown reached zero within twelve seconds: the order is back to "00" and the
        // screen closes.
        assertEquals("00", o.state);
        assertTrue(info.isFinishing());
        // The result extra tells MainAct the close was a timeout cancel.
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("ResultbAutoBaechaTimeOverCancel", false));
        AppRun.back(run.main, info);
        assertEquals("확인\n응답이 없어 자동배차를 중지합니다.\n", AppRun.dialogText());
        // MainAct turns auto-dispatch off and keeps the order's seq among the cancelled orders.
        assertFalse(AppState.config.autoBaechaFlag.flag);
        assertTrue(AppState.cancelledOrders.contains(o.seq));
    }

    @Test
    public void cancelWithinTwoMinutesFreesTheOrderAndCountsTowardsTheLimit() {
        AppRun run = AppRun.start();
        OrderInfoAct info = run.openOrder(2);
        // Row 2 is 5004, taken 30 s ago, inside the window in which a driver may cancel.
        assertEquals(5004, AppState.currentOrder.id);
        press(info.cancelButton);
        State state = server.host.state();
        assertEquals("00", state.order(5004).state);
        // The server counts the cancel against driver 1001.
        assertEquals(1, state.driver("1001").cancelCount);
        assertTrue(info.isFinishing());
        // Page type 0 sends MainAct to the page whose new-order grid is shown below.
        assertEquals(0, shadowOf(info).getResultIntent().getIntExtra("ResultGoMainPageType", -1));
        AppRun.back(run.main, info);
        // Two dispatched orders remain after 5004 is freed.
        assertEquals("배차(2)", AppRun.text(run.main, R.id.btnMainAct_BaechaPage));
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.agrMainAct_NewOrder).getVisibility());

        // 배차취소 for picked-up order 5006, chosen on the list (the tap opens it, 닫기 returns): the counters now
        // count this cancel; 30 minutes after dispatch it is refused.
        OrderInfoAct picked = run.openOrder(0);
        press(picked.closeActionButton);
        AppRun.back(run.main, picked);
        AppRun.tap(run.main, R.id.btnMainAct_BaechaCancel);
        BaechaCancelAct cancel = AppRun.open(run.main, BaechaCancelAct.class);
        // One cancel counted and two left before the restriction the title names: three in all.
        assertEquals("현재 1 번 취소 중입니다.", AppRun.text(cancel, R.id.tvBaechaCancelAct_Title2));
        assertTrue(AppRun.text(cancel, R.id.tvBaechaCancelAct_Title3).startsWith("(앞으로 2 번 취소시 10분간"));
        AppRun.tap(cancel, R.id.btnBaechaCancelAct_Ok);
        // 5006 was dispatched 30 minutes ago, past the window, so the cancel is refused and the
        // order stays "02".
        assertEquals("확인\n배차 후 1분이 지난 오더는 취소할 수 없습니다.\n", AppRun.dialogText());
        assertFalse(cancel.isFinishing());
        assertEquals("02", state.order(5006).state);
    }

    @Test
    public void cancelOfAnOrderTheOfficeHasChangedShowsTheServersRefusal() {
        AppRun run = AppRun.start();
        OrderInfoAct info = run.openOrder(2);
        // The office reassigns the order after the screen loaded it, so the app's copy is stale
        // when it asks to cancel.
        server.host.state().order(5004).driver = "1002";
        press(info.cancelButton);
        assertEquals("확인\n오더 상태가 바뀌었습니다. 다시 조회해주세요\n", AppRun.dialogText());
        // The server's refusal keeps the screen open and the order dispatched.
        assertFalse(info.isFinishing());
        assertEquals("01", server.host.state().order(5004).state);
    }

    @Test
    public void cancelLaterThanTwoMinutesAfterDispatchIsRefusedWithoutARequest() {
        AppRun run = AppRun.start();
        // Row 1 is 5005, dispatched 15 minutes ago.
        OrderInfoAct info = run.openOrder(1);
        assertEquals(5005, AppState.currentOrder.id);
        press(info.cancelButton);
        assertEquals("확인\n배차 후 1분이 지난 오더는 취소할 수 없습니다.\n", AppRun.dialogText());
        // The refusal comes from the app itself: no cancel request reaches the server's log.
        for (String request : server.host.state().log)
            assertFalse(request, request.contains("BaechaCancelE"));
    }

    @Test
    public void pickupIsRegisteredAndItsTimeSinceDispatchShown() {
        AppRun run = AppRun.start();
        OrderInfoAct info = run.openOrder(2);
        assertEquals("픽업", info.pickupActionButton.getText().toString());
        press(info.pickupActionButton);
        // "02" is the picked-up state.
        assertEquals("02", server.host.state().order(5004).state);
        // 30 s after dispatch; the dispatch time has no seconds (HH:mm)
        assertTrue(AppRun.dialogText().matches("픽업 성공\n배차~픽업시간: 0시간 [01]분\n"));
        AppRun.press("확인");
        // Page type 1 returns MainAct to its 배차 page, checked below.
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("ResultGoMainPageType", -1));
        AppRun.back(run.main, info);
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.pageMainAct_Baecha).getVisibility());
    }

    /** A stroke of n points from (x, y) to the right, as a finger draws it on the pad. */
    static void stroke(View pad, int x, int y, int n) {
        // n points in all: a DOWN, n − 2 MOVEs and an UP, each 10 px right and 1 px down from the
        // last; n = 3 from (20, 60) gives (20, 60), (30, 61), (40, 62).
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i < n - 1; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + 10 * i, y + i, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, n, MotionEvent.ACTION_UP, x + 10 * (n - 1), y + n - 1, 0));
    }

    @Test
    public void completionTakesASignatureOfFivePointsAndTheStoredSignIsDrawnAgain() {
        AppRun run = AppRun.start();
        OrderInfoAct info = run.openOrder(0);
        assertEquals(5006, AppState.currentOrder.id);
        assertEquals("완료", info.pickupActionButton.getText().toString());
        press(info.pickupActionButton);
        SignAct sign = AppRun.open(info, SignAct.class);
        SignView pad = sign.findViewById(R.id.signvSignAct);
        assertTrue(pad.getWidth() > 0);

        stroke(pad, 20, 30, 2);
        AppRun.tap(sign, R.id.btnSignAct_Ok);
        // Two points are too few for the app to accept the signature.
        assertEquals("확인\n사인을 해주셔야 정상적으로 완료처리됩니다.\n", AppRun.dialogText());
        AppRun.press("확인");
        // Three more points make five with the first stroke's two; the app accepts them, and the
        // stored count below confirms five.
        stroke(pad, 20, 60, 3);
        AppRun.tap(sign, R.id.btnSignAct_Ok);
        State.Order o = server.host.state().order(5006);
        assertEquals("03", o.state);
        // 30 min after dispatch (HH:mm, no seconds)
        assertTrue(AppRun.dialogText().matches("완료 성공\n배차~완료시간: 0시간 3[01]분\n"));
        AppRun.press("확인");
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        AppRun.back(info, sign);
        // Page type 2 is what completion hands back to MainAct.
        assertEquals(2, shadowOf(info).getResultIntent().getIntExtra("ResultGoMainPageType", -1));

        // MainAct, not yet handed the result, still lists 5006: opened again, it offers the completed sign.
        AppRun.tapRow(run.main.findViewById(R.id.agrMainAct_Baecha), 0);
        OrderInfoAct done = AppRun.open(run.main, OrderInfoAct.class);
        assertEquals(View.VISIBLE, done.viewSignButton.getVisibility());
        press(done.viewSignButton);
        // One-element arrays serve as out parameters for the encoded text and the point count.
        String[] text = {""};
        int[] points = {0};
        assertTrue(done.signView.encodeSignature(text, points));
        assertEquals(5, points[0]);
        String stored = "";
        for (State.Sign g : server.host.state().signs)
            if (g.order == 5006)
                stored = g.data;
        // The encoding of the shown signature equals the data the server stored for order 5006.
        assertEquals(stored, text[0]);
        // drawn scaled from the pad's size to the view's
        ArrayList<float[]> lines = new ArrayList<float[]>();
        // Laid out at half the pad's size, so every coordinate is drawn at half scale.
        done.signView.layout(0, 0, pad.getWidth() / 2, pad.getHeight() / 2);
        // A canvas whose drawLine only records its arguments captures each segment the view draws.
        done.signView.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines.add(new float[]{x1, y1, x2, y2});
            }
        });
        // Segments join neighbouring points within a stroke only: 1 for the two-point stroke and 2
        // for the three-point stroke.
        assertEquals(3, lines.size());
        assertEquals(10f, lines.get(0)[0], 0.5f);
        // The first stroke started at (20, 30), halved to (10, 15).
        assertEquals(15f, lines.get(0)[1], 0.5f);
    }
}
