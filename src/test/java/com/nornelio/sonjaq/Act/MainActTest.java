/*
 * Starts the app through AppRun as the launcher would and tests MainAct's work against the server
 * rule's state. That work covers login, consent and ID registration, starting and ending work,
 * polling, taking orders, auto dispatch and settings that persist across a restart. Tests either
 * seed the login preferences before AppRun.start or edit the server state under its lock. They
 * then drive screens with AppRun.open, tap and back, and check the server records, AppState and
 * MainAct's widgets. The helpers read the shown rows' first fields, peek at the next started
 * activity and take an order through BaechaAct. One test calls OrderSocket directly with a closed
 * port and counts the process's open file descriptors.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nornelio.sonjaq.R;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppState;
import app.DriverInfo;
import app.config.GridSettings;
import app.config.HostConfig;
import app.util.DisplayUtils;
import location.LocationTracker;
import socket.OrderSocket;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/** The start and the main screen's work, through MainAct as the launcher starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    @Rule
    public StandInRule server = new StandInRule();

    /** Seed driver 1002 (not agreed, off work) in the terminal's login preferences. */
    static void loginAs1002() {
        // commit() makes the login values readable by the AppRun.start that follows.
        RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).edit()
                .putString("loginId", "01033334444").putString("loginKey", "3333").commit();
    }

    static ArrayList<String> seqs(MainAct main) {
        ArrayList<String> seqs = new ArrayList<String>();
        // Each shown row's first field is its order number, so the list gives the display order.
        for (String[] f : main.shownRows)
            seqs.add(f[0]);
        return seqs;
    }

    static Intent next(Activity parent, Class<?> type) {
        // The intent is only peeked, which leaves it for a later AppRun.open.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startLogsInAndShowsTheDriverWithBothLists() {
        AppRun run = AppRun.start();
        MainAct main = run.main;
        assertEquals("김철수 출근", main.statusText.getText().toString());
        assertEquals("배차(3)", main.baechaTab.getText().toString());
        assertEquals(3, main.baechaGrid.getItemCount());
        // The first poll brings the notices, the next one the waiting orders of the driver's company.
        run.polled();
        // The notice text appears after the first poll.
        assertEquals(View.VISIBLE, main.vacText.getVisibility());
        run.nextPoll();
        // The second poll lists the company's three waiting orders.
        assertEquals("[5001, 5002, 5003]", seqs(main).toString());
        assertEquals(3, main.newOrderGrid.getItemCount());
    }

    @Test
    public void aLoginKeyWithAQuoteLogsIn() {
        // The quote is set both in the server's record and in the stored key, so login compares
        // the same value on both sides.
        server.host.state().drivers.get(0).loginKey = "o'1111";
        RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).edit()
                .putString("loginKey", "o'1111").commit();
        assertEquals("김철수 출근", AppRun.start().main.statusText.getText().toString());
    }

    @Test
    public void consentGoesOnToIdRegistrationWhichRefusesAWrongCheckDigit() {
        loginAs1002();
        MainAct main = AppRun.start().main;
        AgreeSelectAct agree = AppRun.open(main, AgreeSelectAct.class);
        AppRun.tap(agree, R.id.btnAgree_RegOk);
        // Confirming without the required consent gives a message instead of moving on.
        assertEquals("확인\n서비스이용 약관은\n반드시 동의하셔야 합니다\n", AppRun.dialogText());
        AppRun.tap(agree, R.id.btnAgree1);
        AgreeDetailAct detail = AppRun.open(agree, AgreeDetailAct.class);
        assertEquals("서비스 이용약관 동의", detail.titleView.getText().toString());
        AppRun.tap(detail, R.id.btnAgreeDetailViewOk);
        AppRun.back(agree, detail);
        // Returning from the detail screen with OK ticks that consent's box.
        assertTrue(agree.agree1CheckBox.isChecked());
        AppRun.tap(agree, R.id.cbAgreeAll);
        AppRun.tap(agree, R.id.btnAgree_RegOk);

        JuminNumInputAct jumin = AppRun.open(agree, JuminNumInputAct.class);
        assertEquals("박영희", jumin.nameInput.getText().toString());
        ((EditText) jumin.findViewById(R.id.junum_inpvw_edJu1)).setText("900101");
        EditText back = jumin.findViewById(R.id.junum_inpvw_edJu2);
        back.setText("1234567");
        // This number differs from the accepted one below only in the last digit. With weights 2
        // to 9 then 2 to 5, the first twelve digits 900101123456 sum to 124, and 11 - 124 mod 11 =
        // 8.
        AppRun.tap(jumin, R.id.junum_inpvw_bntReg);
        assertEquals("확인\n주민등록번호가 잘못되었습니다.\n확인 후 다시 입력해 주세요\n", AppRun.dialogText());
        State.Driver d = server.host.state().driver("1002");
        // The refused number leaves the consent at "N".
        assertEquals("N", d.consent);

        back.setText("1234568");
        AppRun.tap(jumin, R.id.junum_inpvw_bntReg);
        assertEquals("확인\n등록완료\n", AppRun.dialogText());
        AppRun.press("확인");
        assertEquals("Y", d.consent);
        // The record keeps the six front digits plus the first back digit.
        assertEquals("9001011", d.consentRecord[1]);
        AppRun.back(agree, jumin);
        AppRun.back(main, agree);
        // Registered: the start goes on, and driver 1002, off work, is asked to start work.
        assertTrue(AppState.driver.agreed);
        // Driver 1002 is off work, so the next screen the main screen starts is GoWorkAct.
        next(main, GoWorkAct.class);
    }

    @Test
    public void consentCancelEndsTheProgramSinceTheCutoffDate() {
        loginAs1002();
        MainAct main = AppRun.start().main;
        AgreeSelectAct agree = AppRun.open(main, AgreeSelectAct.class);
        // Since the cutoff date, the cancel button reads "프로그램 종료".
        assertEquals("프로그램 종료", AppRun.text(agree, R.id.btnAgree_RegCancel));
        AppRun.tap(agree, R.id.btnAgree_RegCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(agree).getResultCode());
        AppRun.back(main, agree);
        // Cancelling consent finishes MainAct.
        assertTrue(main.isFinishing());
    }

    @Test
    public void startOfWorkRegistersTheDriverOnWork() {
        loginAs1002();
        State.Driver d = server.host.state().driver("1002");
        // Consent is already given, so the start goes straight to the work screen.
        d.consent = "Y";
        MainAct main = AppRun.start().main;
        assertEquals("박영희 퇴근", main.statusText.getText().toString());
        GoWorkAct work = AppRun.open(main, GoWorkAct.class);
        AppRun.tap(work, R.id.btnGoWorkAct_Ok);
        assertTrue(d.onWork);
        AppRun.back(main, work);
        assertEquals("박영희 출근", main.statusText.getText().toString());
        // Once on work, the driver's one order in progress is counted.
        assertEquals("배차(1)", main.baechaTab.getText().toString());
    }

    @Test
    public void endOfWorkRegistersTheDriverOffAndEndsTheProgram() {
        AppRun run = AppRun.start();
        // Menu item 1 asks to end work, and "예" confirms.
        run.menu(1);
        AppRun.press("예");
        assertFalse(server.host.state().driver("1001").onWork);
        // Ending work leaves work mode "0" and finishes the main screen.
        assertEquals("0", AppState.workMode);
        assertTrue(run.main.isFinishing());
    }

    /** Both attempts on a closed order port fail: the poll reports no success and keeps no socket of either open. */
    @Test
    public void anOrderServerThatRefusesLeavesNoOpenSockets() throws Exception {
        // AppRun.start is skipped, so the driver and tracker are created here.
        AppState.driver = new DriverInfo();
        AppState.locationTracker = new LocationTracker(RuntimeEnvironment.getApplication());
        // Binding port 0 obtains a free port, and closing it leaves a port that should refuse
        // connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Only that port is listed, so every attempt goes to it.
        HostConfig.orderPorts = new int[] { closed.getLocalPort() };
        // Counting entries in /proc/self/fd works only where that directory exists, as on Linux.
        int before = new File("/proc/self/fd").list().length;
        assertFalse(new OrderSocket().queryOrders("0", new StringBuilder()));
        int after = new File("/proc/self/fd").list().length;
        // The same count or fewer means neither attempt left its socket open.
        assertTrue(before + " open files before, " + after + " after", after <= before);
    }

    /**
     * While an earlier request still waits on a slow server, 퇴근's 예 cannot start its own: the message saying so stays
     * up after the yes/no closes.
     */
    @Test
    public void endOfWorkWhileARequestIsRunningShowsWhyItFailed() {
        AppRun run = AppRun.start();
        run.menu(1);
        State state = server.host.state();
        synchronized (state) {
            // Holding state's monitor for the whole block stalls code that needs the same lock
            // until the yes has been pressed.
            AppState.queryRunner.timeout = 5000; // this request outlives the 3 s the next one waits for it
            AppState.queryRunner.runTodaySettlement(new Handler(Looper.getMainLooper()));
            // The next request waits 3000 ms for the earlier one, which is still inside its 5000
            // ms.
            AppState.queryRunner.timeout = 3000;
            AppRun.press("예");
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains("퇴근 처리 중 오류가 발생했습니다.-요청"));
        // The failed request leaves the driver on work.
        assertTrue(server.host.state().driver("1001").onWork);
    }

    @Test
    public void newOrderListKeepsTheOrdersWithinTheSearchDistance() {
        AppRun run = AppRun.start();
        MainAct main = run.main;
        // 111 m from order 5003's pickup, about 1.3 km from 5001's and 4 km from 5002's.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5055);
        here.setLongitude(127.0490);
        // Set before the orders arrive, so the list is ordered by distance from this point.
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);
        run.withOrders();
        // Sorted by distance: 5003 at 111 m, 5001 at about 1.3 km, 5002 at about 4 km.
        assertEquals("[5003, 5001, 5002]", seqs(main).toString());

        FunctionAct function = run.menu(3, FunctionAct.class);
        AppRun.tap(function, R.id.btnFunctionAct_FunctionPage);
        // This button stores a distance of 3000 m as viewKm.
        AppRun.tap(function, R.id.btnFunctionAct_Function_Km2);
        AppRun.tap(function, R.id.btnFunctionAct_Apply);
        AppRun.back(main, function);
        assertEquals(3000, RuntimeEnvironment.getApplication()
                .getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).getInt("viewKm", 0));
        run.nextPoll();
        // At 4 km, 5002 lies past the 3000 m limit and drops out at the next poll.
        assertEquals("[5003, 5001]", seqs(main).toString());
        assertEquals(2, main.newOrderGrid.getItemCount());
    }

    @Test
    public void tappedOrderIsTakenAndOpened() {
        MainAct main = AppRun.start().withOrders().main;
        // Row 0 is order 5001, the first in the unsorted list.
        AppRun.tapRow(main.newOrderGrid, 0);
        BaechaAct baecha = AppRun.open(main, BaechaAct.class);
        assertEquals(5001, baecha.getIntent().getIntExtra("Key", 0));
        AppRun.tap(baecha, R.id.btnBaechaAct_Ok);
        AppRun.back(main, baecha);
        State.Order o = server.host.state().order(5001);
        assertEquals("01", o.state);
        assertEquals("1001", o.driver);
        // The dispatch key is kept for the cancel request.
        assertEquals(o.dispatchKey, AppState.dispatchKeys.get(0).label);
        Intent info = next(main, OrderInfoAct.class);
        // The flag tells OrderInfoAct that it opens straight after a take.
        assertTrue(info.getBooleanExtra("bFirstAfterBaecha", false));
        assertEquals(5001, AppState.currentOrder.id);
    }

    /** Taps waiting order seq and BaechaAct's 배차; BaechaAct, refused, to be handed back. */
    static BaechaAct take(MainAct main, String seq) {
        // The row is found by order number, since the display order can change.
        AppRun.tapRow(main.newOrderGrid, seqs(main).indexOf(seq));
        BaechaAct baecha = AppRun.open(main, BaechaAct.class);
        AppRun.tap(baecha, R.id.btnBaechaAct_Ok);
        return baecha;
    }

    /** BaechaAct's reasons for a refused take: taken meanwhile (a toast), banned, short of charge, at the limit. */
    @Test
    public void refusedTakesShowTheServersReason() {
        MainAct main = AppRun.start().withOrders().main;
        State state = server.host.state();
        synchronized (state) {
            // 5001 is given to another driver after it was listed, so the take finds it already
            // taken.
            state.order(5001).state = "01";
            state.order(5001).driver = "1002";
            // A fee this large exceeds the driver's charge.
            state.order(5002).fee = 1000000;
        }
        BaechaAct baecha = take(main, "5001");
        assertEquals("\ubc30\ucc28\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(baecha).getResultCode());
        AppRun.back(main, baecha);
        // A refused take starts no order screen.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // Customer C900 of order 5003 bars driver 1001.
        baecha = take(main, "5003");
        assertEquals("확인\n\ubc30\ucc28\uac00 \uc81c\ud55c\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.\n", AppRun.dialogText());
        AppRun.press("확인");
        AppRun.back(main, baecha);
        baecha = take(main, "5002");
        assertEquals("확인\n\uae30\uc0ac\ub2d8\uc758 \ucda9\uc804\uae08\uc774 \ubd80\uc871\ud569\ub2c8\ub2e4.\n", AppRun.dialogText());
        AppRun.press("확인");
        AppRun.back(main, baecha);
        // A fourth order in progress: company 1001 allows 4 at a time.
        synchronized (state) {
            // This gives driver 1001 a fourth order in progress, 3 plus 5001, which reaches the
            // company limit.
            state.order(5001).driver = "1001";
        }
        baecha = take(main, "5002");
        assertEquals("확인\n\ub3d9\uc2dc\uc811\uc218\ub294 4\uac1c\uae4c\uc9c0 \uac00\ub2a5\ud569\ub2c8\ub2e4.\n", AppRun.dialogText());
        // The order refused at the limit stays in state "00".
        assertEquals("00", state.order(5002).state);
    }

    @Test
    public void autoDispatchTakesTheFirstOrderFromTheChosenZone() {
        AppRun run = AppRun.start();
        MainAct main = run.main;
        // As AutoBaechaZoneSetAct leaves the settings: start zone row 1 = 서초구 (11002).
        GridSettings g = AppState.config.gridSettings;
        // Zone row 1 is chosen with code 11002, and only order 5002 is picked from it.
        g.startZoneIndex.value = 1;
        g.startZone1.cdValue = "11002";
        AppRun.tap(main, R.id.btnMainAct_AutoBaecha);
        // Tapping the button switches auto dispatch on before the orders arrive.
        assertEquals("자동배차 ON", main.autoBaechaButton.getText().toString());
        run.withOrders();

        BaechaAct baecha = AppRun.open(main, BaechaAct.class);
        assertEquals(5002, baecha.getIntent().getIntExtra("Key", 0));
        assertTrue(baecha.getIntent().getBooleanExtra("AutoBaechaYN", false));
        AppRun.back(main, baecha);
        State.Order o = server.host.state().order(5002);
        assertEquals("1001", o.driver);
        // Auto dispatch records dispatch type "04", where a barcode scan records "03".
        assertEquals("04", o.dispType);
        Intent info = next(main, OrderInfoAct.class);
        assertTrue(info.getBooleanExtra("AutoBaechaOrderYN", false));
        assertTrue(info.getBooleanExtra("bBaechaConfirm", false));
    }

    /**
     * The screen rebuilt for the applied settings marks none of the orders listed before as new. At a fractional
     * density the column widths, saved on every pause, must come back as they were.
     */
    @Test
    @Config(qualifiers = "420dpi")
    public void appliedSettingsAreKeptAcrossARestart() {
        AppRun run = AppRun.start().withOrders();
        // Applying bold and mark-new asks MainAct for a rebuild.
        ConfigAct config = run.menu(2, ConfigAct.class);
        ((CheckBox) config.findViewById(R.id.cbConfigAct_Mark_NewOrderYN)).performClick();
        ((CheckBox) config.findViewById(R.id.cbConfigAct_FontBold)).performClick();
        AppRun.tap(config, R.id.btnConfigAct_Apply);
        AppRun.back(run.main, config);
        // Before the restart, no listed order shows the ★ mark.
        run.polled();
        run.main.newOrderGrid.selectItem(0);
        assertEquals("강남구 역삼동", run.main.newOrderGrid.getSelectedItem().values[1]);
        // Pausing saves the column widths that the next start reads back.
        run.main.onPause();

        // A new process: AppState built afresh, settings loaded from the preferences. The notices were
        // announced to the first run, so the first poll brings the orders, all of them new.
        run = AppRun.start();
        // At 420 dpi, 100 dp is 262.5 px, so a width stored in pixels and rounded would come back
        // different from 100.
        assertEquals(100, AppState.config.grid100Col2.width);
        run.polled();
        // With a font size of 26, the argument is 42 dp, and the point is one and a half of its
        // pixel height down the grid.
        run.main.newOrderGrid.selectItemAt(DisplayUtils.dpToPx(AppState.config.fontSizeSetting.value + 16) * 3 / 2);
        // After the restart, mark-new is on and every order arrives new, so the name gains ★.
        assertEquals("★강남구 역삼동", run.main.newOrderGrid.getSelectedItem().values[1]);
    }
}
