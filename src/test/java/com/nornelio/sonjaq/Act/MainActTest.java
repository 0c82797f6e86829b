package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppState;
import app.config.GridSettings;
import app.util.DisplayUtils;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/** The start and the main screen's jobs, through MainAct as the launcher starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    @Rule
    public StandInRule server = new StandInRule();

    /** Seed driver 1002 (not agreed, off work) in the terminal's login preferences. */
    static void loginAs1002() {
        RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).edit()
                .putString("loginId", "01033334444").putString("loginKey", "3333").commit();
    }

    /** The view of type in the latest dialog whose text is text (DialogManager pads messages with spaces). */
    static View shown(String text, Class<?> type) {
        View v = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text, type);
        assertNotNull("dialog shows " + text, v);
        return v;
    }

    static void shown(String message) {
        shown(message, TextView.class);
    }

    static View find(View v, String text, Class<?> type) {
        if (type.isInstance(v) && ((TextView) v).getText().toString().trim().equals(text))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, type);
            if (found != null)
                return found;
        }
        return null;
    }

    static void press(String button) {
        shown(button, Button.class).performClick();
        AppRun.settle();
    }

    /** Waits until the main screen's poll in flight has answered (its reply comes through the main looper). */
    static void polled(MainAct main) {
        for (int i = 0; i < 250 && main.pollRunning; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertFalse("poll answered", main.pollRunning);
    }

    /** Starts the program; its first poll brings the notices, so the orders come with the next one. */
    static MainAct startWithOrders() {
        MainAct main = AppRun.start().main;
        polled(main);
        nextPoll(main);
        return main;
    }

    /** Lets the next poll run (3000 ms after the last reply) and waits for its answer. */
    static void nextPoll(MainAct main) {
        AppRun.advance(3000);
        polled(main);
    }

    /** Opens menu item i of the main screen. */
    static void menu(MainAct main, int item) {
        AppRun.tap(main, R.id.btnMainAct_Menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppRun.settle();
    }

    /** Taps row i (0-based) of a grid: rows lie under a header of one row height. */
    static void tapRow(View grid, int i) {
        int rowHeight = DisplayUtils.dpToPx(AppState.config.fontSizeSetting.value + 16);
        AppRun.tap(grid, 1, rowHeight * (i + 1) + rowHeight / 2);
    }

    static ArrayList<String> seqs(MainAct main) {
        ArrayList<String> seqs = new ArrayList<String>();
        for (String[] f : main.shownRows)
            seqs.add(f[0]);
        return seqs;
    }

    static Intent next(Activity parent, Class<?> type) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startLogsInAndShowsTheDriverWithBothLists() {
        MainAct main = AppRun.start().main;
        assertEquals("김철수 출근", main.statusText.getText().toString());
        assertEquals("배차(3)", main.baechaTab.getText().toString());
        assertEquals(3, main.baechaGrid.getItemCount());
        // The first poll brings the notices, the next one the waiting orders of the driver's company.
        polled(main);
        assertEquals(View.VISIBLE, main.vacText.getVisibility());
        nextPoll(main);
        assertEquals("[5001, 5002, 5003]", seqs(main).toString());
        assertEquals(3, main.newOrderGrid.getItemCount());
    }

    @Test
    public void consentGoesOnToIdRegistrationWhichRefusesAWrongCheckDigit() {
        loginAs1002();
        MainAct main = AppRun.start().main;
        AgreeSelectAct agree = AppRun.open(main, AgreeSelectAct.class);
        AppRun.tap(agree, R.id.btnAgree_RegOk);
        shown("서비스이용 약관은\n반드시 동의하셔야 합니다");
        AppRun.tap(agree, R.id.btnAgree1);
        AgreeDetailAct detail = AppRun.open(agree, AgreeDetailAct.class);
        assertEquals("서비스 이용약관 동의", detail.titleView.getText().toString());
        AppRun.tap(detail, R.id.btnAgreeDetailViewOk);
        AppRun.back(agree, detail);
        assertTrue(agree.agree1CheckBox.isChecked());
        AppRun.tap(agree, R.id.cbAgreeAll);
        AppRun.tap(agree, R.id.btnAgree_RegOk);

        JuminNumInputAct jumin = AppRun.open(agree, JuminNumInputAct.class);
        assertEquals("박영희", jumin.nameInput.getText().toString());
        ((EditText) jumin.findViewById(R.id.junum_inpvw_edJu1)).setText("900101");
        EditText back = jumin.findViewById(R.id.junum_inpvw_edJu2);
        back.setText("1234567");
        AppRun.tap(jumin, R.id.junum_inpvw_bntReg);
        shown("주민등록번호가 잘못되었습니다.\n확인 후 다시 입력해 주세요");
        State.Driver d = server.host.state().driver("1002");
        assertEquals("N", d.consent);

        back.setText("1234568");
        AppRun.tap(jumin, R.id.junum_inpvw_bntReg);
        shown("등록완료");
        press("확인");
        assertEquals("Y", d.consent);
        assertEquals("9001011", d.consentRecord[1]);
        AppRun.back(agree, jumin);
        AppRun.back(main, agree);
        // Registered: the start goes on, and driver 1002, off work, is asked to start work.
        assertTrue(AppState.driver.agreed);
        next(main, GoWorkAct.class);
    }

    @Test
    public void consentCancelEndsTheProgramSinceTheCutoffDate() {
        loginAs1002();
        MainAct main = AppRun.start().main;
        AgreeSelectAct agree = AppRun.open(main, AgreeSelectAct.class);
        assertEquals("프로그램 종료", ((TextView) agree.findViewById(R.id.btnAgree_RegCancel)).getText().toString());
        AppRun.tap(agree, R.id.btnAgree_RegCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(agree).getResultCode());
        AppRun.back(main, agree);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startOfWorkRegistersTheDriverOnWork() {
        loginAs1002();
        State.Driver d = server.host.state().driver("1002");
        d.consent = "Y";
        MainAct main = AppRun.start().main;
        assertEquals("박영희 퇴근", main.statusText.getText().toString());
        GoWorkAct work = AppRun.open(main, GoWorkAct.class);
        AppRun.tap(work, R.id.btnGoWorkAct_Ok);
        assertTrue(d.onWork);
        AppRun.back(main, work);
        assertEquals("박영희 출근", main.statusText.getText().toString());
        assertEquals("배차(1)", main.baechaTab.getText().toString());
    }

    @Test
    public void endOfWorkRegistersTheDriverOffAndEndsTheProgram() {
        MainAct main = AppRun.start().main;
        menu(main, 1);
        press("예");
        assertFalse(server.host.state().driver("1001").onWork);
        assertEquals("0", AppState.workMode);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newOrderListKeepsTheOrdersWithinTheSearchDistance() {
        MainAct main = AppRun.start().main;
        // 111 m from order 5003's pickup, about 1.3 km from 5001's and 4 km from 5002's.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5055);
        here.setLongitude(127.0490);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);
        polled(main);
        nextPoll(main);
        assertEquals("[5003, 5001, 5002]", seqs(main).toString());

        menu(main, 3);
        FunctionAct function = AppRun.open(main, FunctionAct.class);
        AppRun.tap(function, R.id.btnFunctionAct_FunctionPage);
        AppRun.tap(function, R.id.btnFunctionAct_Function_Km2);
        AppRun.tap(function, R.id.btnFunctionAct_Apply);
        AppRun.back(main, function);
        nextPoll(main);
        assertEquals("[5003, 5001]", seqs(main).toString());
        assertEquals(2, main.newOrderGrid.getItemCount());
    }

    @Test
    public void tappedOrderIsTakenAndOpened() {
        MainAct main = startWithOrders();
        tapRow(main.newOrderGrid, 0);
        BaechaAct baecha = AppRun.open(main, BaechaAct.class);
        assertEquals(5001, baecha.getIntent().getIntExtra("Key", 0));
        AppRun.tap(baecha, R.id.btnBaechaAct_Ok);
        AppRun.back(main, baecha);
        State.Order o = server.host.state().order(5001);
        assertEquals("01", o.state);
        assertEquals("1001", o.driver);
        // The dispatch key is kept for the cancel request.
        assertEquals(o.dispatchKey, AppState.orderRecords.get(0).label);
        Intent info = next(main, OrderInfoAct.class);
        assertTrue(info.getBooleanExtra("bFirstAfterBaecha", false));
        assertEquals(5001, AppState.currentOrder.id);
    }

    @Test
    public void orderTakenMeanwhileIsRefusedWithAMessage() {
        MainAct main = startWithOrders();
        State state = server.host.state();
        synchronized (state) {
            state.order(5001).state = "01";
            state.order(5001).driver = "1002";
        }
        tapRow(main.newOrderGrid, 0);
        BaechaAct baecha = AppRun.open(main, BaechaAct.class);
        AppRun.tap(baecha, R.id.btnBaechaAct_Ok);
        assertEquals("배차된 오더입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(baecha).getResultCode());
        AppRun.back(main, baecha);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void autoDispatchTakesTheFirstOrderFromTheChosenZone() {
        MainAct main = AppRun.start().main;
        // As AutoBaechaZoneSetAct leaves the settings: start zone row 1 = 서초구 (11002).
        GridSettings g = AppState.config.gridSettings;
        g.zoneIndex1.value = 1;
        g.group1Item1.cdValue = "11002";
        AppRun.tap(main, R.id.btnMainAct_AutoBaecha);
        assertEquals("자동배차 ON", main.autoBaechaButton.getText().toString());
        polled(main);
        nextPoll(main);

        BaechaAct baecha = AppRun.open(main, BaechaAct.class);
        assertEquals(5002, baecha.getIntent().getIntExtra("Key", 0));
        assertTrue(baecha.getIntent().getBooleanExtra("AutoBaechaYN", false));
        AppRun.back(main, baecha);
        State.Order o = server.host.state().order(5002);
        assertEquals("1001", o.driver);
        assertEquals("04", o.dispType);
        Intent info = next(main, OrderInfoAct.class);
        assertTrue(info.getBooleanExtra("AutoBaechaOrderYN", false));
        assertTrue(info.getBooleanExtra("bBaechaConfirm", false));
    }

    @Test
    public void appliedSettingsAreKeptAcrossARestart() {
        MainAct main = AppRun.start().main;
        menu(main, 2);
        ConfigAct config = AppRun.open(main, ConfigAct.class);
        CheckBox markNew = config.findViewById(R.id.cbConfigAct_Mark_NewOrderYN);
        assertFalse(markNew.isChecked());
        markNew.performClick();
        AppRun.tap(config, R.id.btnConfigAct_Apply);
        AppRun.back(main, config);
        main.onPause();

        // A new process: AppState built afresh, settings loaded from the preferences. The notices were
        // announced to the first run, so the first poll brings the orders, all of them new.
        main = AppRun.start().main;
        assertTrue(AppState.config.markNewOrderFlag.flag);
        polled(main);
        main.newOrderGrid.selectItemAt(DisplayUtils.dpToPx(AppState.config.fontSizeSetting.value + 16) * 3 / 2);
        assertEquals("★강남구 역삼동", main.newOrderGrid.getSelectedItem().values[1]);
    }
}
