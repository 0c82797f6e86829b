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
import com.nornelio.sonjaq.Act.MainAct;
import location.LocationTracker;
import net.brasalor.QueryRunner;
import standin.StandIn;

/**
 * Starts the stand-in servers (stubs/host/standin) on free loopback ports for one test, writes their addresses
 * and the first seed driver's loginId/loginKey into the preferences "NornelioQ_ProgConfig" and loads them with
 * HostConfig.load, as MainAct does; afterwards ends the test's AppRuns (AppRun.end), stops the servers and clears
 * AppState.queryRunner, so a later MainAct starts afresh.
 */
public class StandInRule extends ExternalResource {
    public StandIn host;

    @Override
    protected void before() {
        // The ports and URLs it ends up with are read back from host below rather than assumed
        // here.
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
        // The app-side runs are ended and the runner cancelled before host.stop, so the server
        // goes away last.
        AppRun.end();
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
        // The handler fills m in place; got is a one-element array because the anonymous class can
        // only capture effectively final locals.
        ProgressMessage m = new ProgressMessage();
        boolean[] got = {false};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // If several messages arrive, only the last one's fromMessage result counts, and a
                // rejected message leaves got false.
                got[0] = m.fromMessage(msg);
            }
        };
        // Any return value other than 1 fails the test before any waiting.
        assertEquals(1, start.applyAsInt(handler));
        try {
            // Polls every 10 ms with no time limit, so a worker that never finishes hangs the
            // test.
            while (AppState.queryRunner != null && AppState.queryRunner.isRunning())
                Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs the main looper's queued messages, moving the fake clock 100 ms, so replies delayed
        // up to that long are delivered too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("reply delivered", got[0]);
        return m;
    }

    /**
     * MainAct's start as far as the requests need it: a QueryRunner, the login (runLoginInfo with AppState.loginId and
     * loginKey) filling AppState.driver and workMode with MainAct.fillDriver, and a LocationTracker.
     */
    public void login() {
        // The runner must exist before reply, because both the start lambda and the wait loop read
        // AppState.queryRunner.
        AppState.queryRunner = new QueryRunner();
        AppState.driver = new DriverInfo();
        AppState.locationTracker = new LocationTracker(RuntimeEnvironment.getApplication());
        ProgressMessage m = reply(h -> AppState.queryRunner.runLoginInfo(h));
        // m.msg is the assertion message, so a failed login shows the text returned with it; code
        // 1 counts as success.
        assertEquals(m.msg, 1, m.code);
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // Only the first parsed row is used; an empty reply makes rows.get(0) throw.
        AppState.queryRunner.parseRecords(m.data, rows);
        MainAct.fillDriver(rows.get(0));
    }
}
