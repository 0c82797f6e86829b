package socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppState;
import app.message.ProgressMessage;
import testsupport.StandInRule;

/** MainAct's poll: a QueryTask (type 100) on a worker thread through VacSocket and OrderSocket to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderPollTest {
    @Rule
    public StandInRule server = new StandInRule();

    private ProgressMessage poll() {
        return server.reply(h -> {
            Thread worker = new Thread(new QueryTask(100, h, AppState.locationTracker.latitude, AppState.locationTracker.longitude));
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return 1;
        });
    }

    @Test
    public void pollListsTheCompanysWaitingOrdersNearestFirstAfterTheNotices() {
        server.login();
        AppState.orderSocket = new OrderSocket();
        AppState.vacSocket = new VacSocket();
        AppState.model = Build.MODEL;
        AppState.countryCode = "82";
        AppState.deviceInfo = Build.MANUFACTURER + ";" + Build.VERSION.SDK_INT + ";";
        AppState.networkInfo = "NONE;;";
        // 111 m north of order 5003's pickup place
        AppState.locationTracker.latitude = 37.5055;
        AppState.locationTracker.longitude = 127.0490;

        ProgressMessage notices = poll();
        assertEquals("VacSocket", notices.proc);
        assertEquals("1;t안전운행 안내;n2;t정산 일정", notices.data);

        ProgressMessage orders = poll();
        assertEquals("OrderSocket", orders.proc);
        ArrayList<String[]> rows = new ArrayList<String[]>();
        assertEquals(1, OrderSocket.parseRecords(orders.data, rows));
        List<String> seqs = new ArrayList<String>();
        for (String[] r : rows)
            seqs.add(r[0]);
        // only company 1001's waiting orders (not 5010 of company 2001), by distance to the driver
        assertEquals(Arrays.asList("5003", "5001", "5002"), seqs);
        assertEquals("111", rows.get(0)[7]);
        assertTrue(Integer.parseInt(rows.get(1)[7]) < Integer.parseInt(rows.get(2)[7]));
    }
}
