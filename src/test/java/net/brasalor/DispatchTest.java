package net.brasalor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppState;
import app.message.ProgressMessage;
import testsupport.StandInRule;

/**
 * Taking an order through QueryRunner, QueryWorker and PdaRequest against the stand-in PDA server, the replies
 * read as BaechaAct (parseFirstField) and BarcodeReceiptAct (parseRecords) read them.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Before
    public void logIn() {
        server.login();
    }

    /** BaechaAct's call for order seq with memo "조"; field 0 of the reply. */
    private String baecha(int seq) {
        ProgressMessage m = server.reply(h -> AppState.queryRunner.runWithFlag(h, seq, "조", false));
        assertEquals(m.msg, 1, m.code);
        String[] result = {""};
        assertEquals(1, AppState.queryRunner.parseFirstField(m.data, result));
        return result[0];
    }

    /** The driver's dispatched orders (runAltL) as rows. */
    private List<String[]> dispatched() {
        ProgressMessage m = server.reply(h -> AppState.queryRunner.runAltL(h));
        assertEquals(m.msg, 1, m.code);
        ArrayList<String[]> rows = new ArrayList<String[]>();
        assertEquals(1, AppState.queryRunner.parseRecords(m.data, rows));
        return rows;
    }

    private static List<String> seqs(List<String[]> rows) {
        List<String> seqs = new ArrayList<String>();
        for (String[] r : rows)
            seqs.add(r[0]);
        return seqs;
    }

    @Test
    public void takenOrderJoinsTheDriversDispatchedList() {
        assertEquals(Arrays.asList("5006", "5005", "5004"), seqs(dispatched()));
        assertEquals("OK", baecha(5001));
        List<String[]> rows = dispatched();
        assertEquals(Arrays.asList("5006", "5005", "5004", "5001"), seqs(rows));
        // taken by the driver himself ("01"), now dispatched ("01"), with the order's start and destination
        assertEquals(Arrays.asList("5001", "01", "01", "다마스", "강남구 역삼동", "종로구 관철동"), Arrays.asList(rows.get(3)).subList(0, 6));
    }

    @Test
    public void dispatchIsRefusedWhenTakenOfAnotherCompanyBannedOverLimitOrShortOfCharge() {
        assertEquals("OK", baecha(5001));
        assertEquals("0", baecha(5001));
        assertEquals("-4", baecha(5010));
        assertEquals("-3", baecha(5003));   // customer C900 bans driver 1001
        assertEquals("-1/4", baecha(5002)); // 4 orders in progress, 4 allowed
        AppState.loginId = "01033334444";   // seed driver 1002: charge 1000, order 5002's fee 3000
        AppState.loginKey = "3333";
        server.login();
        assertEquals("-2", baecha(5002));
        assertEquals("00", server.host.state().order(5002).state);
    }
}
