/*
 * Checks how PdaRequest builds a request from AppState: a procedure name, a URL, and a
 * comma-separated list of SQL literals drawn from the driver, the location tracker, the current
 * order and the recorded dispatch keys. Setup fills those shared statics before each test as a
 * logged-in driver with an open order would. Names and texts carry apostrophes, so the expected
 * strings show quotes doubled inside single-quoted texts, while numbers and the Y flag go bare.
 * The last test clears the driver and checks that the request is left with an empty name and that
 * QueryRunner refuses it.
 */
package net.brasalor;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppState;
import app.DriverInfo;
import app.config.HostConfig;
import location.LocationTracker;
import settings.model.CodeLabel;
import settings.model.DetailRecord;

/** How a request's SQL-literal list is built from the logged-in driver and the open order. */
@RunWith(RobolectricTestRunner.class)
public class PdaRequestTest {

    @Before
    public void loggedInWithOpenOrder() {
        // As MainAct fills AppState: the login reply, the tracker, then an opened order.
        AppState.driver = new DriverInfo();
        AppState.driver.id = "1001";
        // Apostrophes in the name and nickname are there to show quote doubling in the parameters.
        AppState.driver.name = "O'Neil";
        AppState.driver.nickname = "빠른'배송";
        AppState.driver.companyCode = "C01";
        AppState.driver.branchCode = "B02";
        AppState.driver.groupNo = 7;
        AppState.driver.carType = "03";
        // The tracker is built on the test application; one test sets its coordinates directly.
        AppState.locationTracker = new LocationTracker(RuntimeEnvironment.getApplication());
        AppState.currentOrder = new DetailRecord();
        AppState.currentOrder.id = 5001;
        AppState.currentOrder.stateCode = "01";
        AppState.dispatchKeys = new ArrayList<CodeLabel>();
    }

    @Test
    public void cancelQuotesTextsDoublesQuotesAndSendsTheKeyRecordedForTheOrder() {
        PdaRequest r = new PdaRequest();
        r.requestBaechaCancel("5001", "");
        assertEquals("xPda2_Regist_BaechaCancelE", r.getProcName());
        assertEquals(HostConfig.pdaBaseUrl + "Main_GetResult.asp", r.getUrl());
        // The order is: order id, driver id and state code bare; company, branch and driver name
        // quoted; the order id again as text; the second argument; and the dispatch key, which is
        // empty while none is recorded.
        assertEquals("5001,1001,01,'C01','B02','O''Neil','5001','',''", r.getParams());

        // BaechaAct records an auto-dispatched order's key; only the current order's is sent.
        AppState.dispatchKeys.add(new CodeLabel(4000, "K4"));
        // Of the two recorded keys, only the one whose code matches order 5001 is sent.
        AppState.dispatchKeys.add(new CodeLabel(5001, "K5"));
        r.requestBaechaCancel("5001", "");
        assertEquals("5001,1001,01,'C01','B02','O''Neil','5001','','K5'", r.getParams());
    }

    @Test
    public void dispatchSendsNumbersBareAndThePositionLast() {
        AppState.locationTracker.latitude = 37.5;
        AppState.locationTracker.longitude = 127.25;
        PdaRequest r = new PdaRequest();
        // The boolean is sent as a bare Y, and the coordinates print as plain doubles at the end.
        r.requestBaechaX(42, "it's", true);
        assertEquals("xPda2_Regist_BaechaX_Auto", r.getProcName());
        assertEquals("7,'C01','빠른''배송',1001,'03','O''Neil',42,'it''s',37.5,127.25,Y", r.getParams());
    }

    @Test
    public void aRequestThatCannotBeBuiltIsNeverSent() {
        AppState.driver = null;
        PdaRequest r = new PdaRequest();
        r.requestBaechaCancel("5001", "");
        assertEquals("", r.getProcName());
        // Without a driver nothing can be built, and runBaechaCancel returns -2 rather than
        // sending.
        assertEquals(-2, new QueryRunner().runBaechaCancel(new Handler(Looper.getMainLooper()), "5001", ""));
    }
}
