package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.ToIntFunction;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.AppState;
import app.DriverInfo;
import app.config.HostConfig;
import app.message.ProgressMessage;
import location.LocationTracker;
import net.brasalor.QueryRunner;
import standin.StandIn;

/**
 * Starts the stand-in servers (stubs/host/standin) on free loopback ports for one test, writes their addresses
 * and the first seed driver's loginId/loginKey into the preferences "NornelioQ_ProgConfig" and loads them with
 * HostConfig.load, as MainAct does; stops them afterwards and clears AppState.queryRunner, so a later MainAct
 * starts afresh.
 */
public class StandInRule extends ExternalResource {
    public StandIn host;

    @Override
    protected void before() {
        host = StandIn.start(null, 0, 0, 0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).edit()
                .putString("pdaBaseUrl", host.pdaBaseUrl())
                .putString("orderHosts", "127.0.0.1").putString("orderPorts", Integer.toString(host.orderPort()))
                .putString("vacHosts", "127.0.0.1").putString("vacPorts", Integer.toString(host.vacPort()))
                .putString("tileUrlFormat", host.tileUrlFormat())
                .putString("noticeUrl", host.noticeUrl())
                .putString("downloadBaseUrl", host.downloadBaseUrl())
                .putString("loginId", host.state().drivers.get(0).loginId)
                .putString("loginKey", host.state().drivers.get(0).loginKey)
                .commit();
        HostConfig.load(context);
    }

    @Override
    protected void after() {
        if (AppState.queryRunner != null)
            AppState.queryRunner.cancel();
        AppState.queryRunner = null;
        host.stop();
    }

    /**
     * Hands start a main-looper Handler; start sends one request with it as the screens do (a QueryRunner run
     * method, or a QueryTask on a thread it joins) and returns 1. Waits for the QueryRunner worker, then lets
     * the main looper deliver the reply, read as the screens read it.
     */
    public ProgressMessage reply(ToIntFunction<Handler> start) {
        ProgressMessage m = new ProgressMessage();
        boolean[] got = {false};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = m.fromMessage(msg);
            }
        };
        assertEquals(1, start.applyAsInt(handler));
        try {
            while (AppState.queryRunner != null && AppState.queryRunner.isRunning())
                Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("reply delivered", got[0]);
        return m;
    }

    /**
     * MainAct's start as far as the requests need it: a QueryRunner, the login (runAltM with AppState.loginId and
     * loginKey) filling AppState.driver and workMode as main-screen.md §1.4 lays out, and a LocationTracker.
     */
    public void login() {
        AppState.queryRunner = new QueryRunner();
        AppState.driver = new DriverInfo();
        AppState.locationTracker = new LocationTracker(RuntimeEnvironment.getApplication());
        ProgressMessage m = reply(h -> AppState.queryRunner.runAltM(h));
        assertEquals(m.msg, 1, m.code);
        ArrayList<String[]> rows = new ArrayList<String[]>();
        AppState.queryRunner.parseRecords(m.data, rows);
        String[] f = rows.get(0);
        DriverInfo d = AppState.driver;
        d.id = f[0]; d.name = f[1]; d.companyCode = f[2]; d.branchCode = f[3];
        d.groupNo = Integer.parseInt(f[4]); d.nickname = f[5]; d.deviceNo = f[6]; d.configKey = f[7];
        d.driverCode = f[8]; d.typeCode = f[9]; d.sortMode = f[10]; d.driverPhone = f[11];
        d.carType = f[12]; d.carKindCode = f[13]; d.carSizeCode = f[14]; d.vehicleNo = f[15];
        d.companyName = f[16]; d.companyTel = f[17]; d.point = Integer.parseInt(f[18]); d.vbankNo = f[19];
        d.accountNo = f[20]; d.authCode = f[21]; d.vacancyKey = f[22]; d.agreed = f[23].equals("Y");
        AppState.workMode = f[24].equals("Y") ? "1" : "0";
    }
}
