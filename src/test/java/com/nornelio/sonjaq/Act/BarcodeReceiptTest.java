/*
 * Drives BarcodeReceiptAct through the real menu path, with a KDC200 reader bonded through the
 * Device shadow. Each test then scans codes and checks the server's order records, the screen's
 * in-progress list and AppState.driver. The @Before method leaves the fields reader, run and act
 * set to a connected screen. It does this by bonding first, then starting the app, opening the
 * screen and waiting for the connected toast. @After stops whichever reader the field holds at the
 * end, including the one re-bonded in the Bluetooth test. scan() settles the app after feeding
 * codes, so the assertions see the screen's handling of them.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.nornelio.sonjaq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.AppState;
import kdc.KdcBarcodeReader;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/** Barcode dispatch: MainAct's menu → FunctionAct's 바코드 button → BarcodeReceiptAct with a bonded KDC reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KdcBarcodeReader.Device.class)
public class BarcodeReceiptTest {
    /**
     * Gives each test a fresh server state, reached through server.host.state().
     */
    @Rule
    public StandInRule server = new StandInRule();
    KdcBarcodeReader reader;
    AppRun run;
    BarcodeReceiptAct act;

    @Before
    public void openWithTheReaderConnected() {
        // The reader is bonded before the app starts so that the screen finds it already paired
        // when it opens.
        reader = KdcBarcodeReader.bond("KDC200", "KDC200");
        run = AppRun.start();
        FunctionAct function = run.menu(3, FunctionAct.class); // 기능/공지
        AppRun.tap(function, R.id.btnFunctionAct_BarcodePage);
        act = AppRun.open(function, BarcodeReceiptAct.class);
        // This waits for the connection toast. The assertion below then fails the setup itself if
        // the connection never happened.
        AppRun.until(() -> ShadowToast.showedToast("Status : KDC200 Connected"));
        AppRun.settle();
        assertTrue("reader connected", ShadowToast.showedToast("Status : KDC200 Connected"));
    }

    @After
    public void switchOff() throws InterruptedException {
        // This stops the reader held at the end of the test, so a reader replaced mid-test is the
        // one switched off.
        reader.stop();
    }

    void scan(String... codes) throws InterruptedException {
        reader.scan(codes);
        // Settling after the scan runs the screen's queued work, so the callers can assert right
        // after scan() returns.
        AppRun.settle();
    }

    @Test
    public void scannedWaitingOrderIsRegisteredAndTheListRefreshed() throws InterruptedException {
        // The driver starts with three orders in progress.
        assertEquals(3, act.ingOrderGrid.getItemCount());
        scan("5001001");
        State.Order o = server.host.state().order(5001);
        // Joining state, driver and dispatch type into one string checks all three with a single
        // assertion.
        assertEquals("01 1001 03", o.state + " " + o.driver + " " + o.dispType);
        assertEquals(4, act.ingOrderGrid.getItemCount());
        // The driver's own count goes from 3 to 4 along with the list. The ordersChanged flag is
        // left set for the main screen.
        assertEquals(4, AppState.driver.baechaCount);
        assertTrue(AppState.driver.ordersChanged);
    }

    @Test
    public void twoCodesScannedInQuickSuccessionAreBothRegistered() throws InterruptedException {
        State state = server.host.state();
        // State edits are made while holding state's monitor, so they cannot interleave with other
        // code that locks the same object.
        synchronized (state) {
            state.order(5002).barcode = "5002001";
            state.order(5006).driver = "1002"; // room for two more orders
        }
        scan("5001001", "5002001");
        // The second code may still be in flight after settle, so the test waits until order 5002
        // has a driver.
        AppRun.until(() -> !state.order(5002).driver.isEmpty());
        assertEquals("1001 1001", state.order(5001).driver + " " + state.order(5002).driver);
        // The result is 3, minus 5006 handed to 1002, plus the two scanned orders: 4.
        assertEquals(4, act.ingOrderGrid.getItemCount());
    }

    @Test
    public void orderOfAnotherDriverIsRefused() throws InterruptedException {
        scan("5008001");
        assertEquals("\ud0c0\uae30\uc0ac\uc5d0\uac8c \ubc30\ucc28\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.", ShadowToast.getTextOfLatestToast());
        // The refused order keeps its driver 1002.
        assertEquals("1002", server.host.state().order(5008).driver);
    }

    @Test
    public void driversOwnOrderOpensSignAct03AndItsDeliveryLeavesBothLists() throws InterruptedException {
        State state = server.host.state();
        synchronized (state) {
            state.order(5004).barcode = "5004001";
            state.order(5005).driver = state.order(5006).driver = "1002"; // 5004 is the driver's last order
        }
        scan("5004001");
        // The intent is peeked rather than taken, so that AppRun.open below can still find
        // SignAct.
        ShadowActivity.IntentForResult sign = shadowOf(act).peekNextStartedActivityForResult();
        // Delivery through signing uses request code 100, with sign type "03" carried in the
        // extras.
        assertEquals(100, sign.requestCode);
        Intent i = sign.intent;
        assertEquals(SignAct.class.getName(), i.getComponent().getClassName());
        assertEquals(5004, i.getIntExtra("OrderNo", 0));
        assertEquals("03", i.getStringExtra("SignType"));

        SignAct signAct = AppRun.open(act, SignAct.class);
        // A stroke is drawn on the signature view so that OK has a signature to send.
        OrderInfoActTest.stroke(signAct.findViewById(R.id.signvSignAct), 20, 60, 5);
        AppRun.tap(signAct, R.id.btnSignAct_Ok);
        assertEquals("03", state.order(5004).state);
        // Going back delivers SignAct's result to the barcode screen, which then drops the
        // delivered order.
        AppRun.back(act, signAct);
        // Order 5004 was the driver's only one left, so both the screen's list and the driver's
        // count reach 0.
        assertEquals(0, act.ingOrderGrid.getItemCount());
        assertEquals(0, AppState.driver.baechaCount);
        // The main screen's list and tab text are checked only after it resumes.
        run.resume(); // back on the main screen
        assertEquals(0, run.main.baechaGrid.getItemCount());
        assertEquals("배차(0)", run.main.baechaTab.getText().toString());
    }

    /** Bluetooth off when the screen opens: the driver lets the screen switch it on, and the reader connects. */
    @Test
    public void readerConnectsOnceBluetoothIsSwitchedOnAtTheScreensRequest() throws InterruptedException {
        // The first screen's reader is switched off, a new one bonded, and Bluetooth is off when the screen opens again.
        reader.stop();
        // A new reader replaces the stopped one, and the @After method will stop this one.
        reader = KdcBarcodeReader.bond("KDC200", "KDC200");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // Clearing toasts keeps the setup's connected toast from satisfying the wait below.
        ShadowToast.reset();
        FunctionAct function = run.menu(3, FunctionAct.class);
        AppRun.tap(function, R.id.btnFunctionAct_BarcodePage);
        act = AppRun.open(function, BarcodeReceiptAct.class);
        // The enable request is taken rather than peeked, since its result is delivered by hand
        // below.
        ShadowActivity.IntentForResult enable = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The adapter is enabled before RESULT_OK arrives, so the screen finds Bluetooth on when
        // it acts on the result.
        shadowOf(adapter).setEnabled(true);
        shadowOf(act).receiveResult(enable.intent, Activity.RESULT_OK, null);
        AppRun.until(() -> ShadowToast.showedToast("Status : KDC200 Connected"));
        assertTrue("reader connected", ShadowToast.showedToast("Status : KDC200 Connected"));
        scan("5001001");
        // A scan after the late connection still registers the order to driver 1001.
        assertEquals("1001", server.host.state().order(5001).driver);
    }
}
