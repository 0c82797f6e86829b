/*
 * Runs the app under Robolectric as one process would. start builds MainAct from the launcher
 * intent; open, back, tap, menu and press move through screens and dialogs as a driver does, each
 * ending with settle. settle and until wait for QueryRunner requests and threads that run off the
 * main thread, then run the main looper so replies reach the screens before the next assertion.
 * MainAct's poll is awaited separately with polled. Each run goes into a static list that
 * StandInRule ends after the test, so every MainAct is destroyed after its last poll answers.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppState;
import app.util.DisplayUtils;
import com.nornelio.sonjaq.R;
import com.nornelio.sonjaq.Act.MainAct;
import com.nornelio.sonjaq.Act.OrderInfoAct;

/**
 * Runs the app as Android runs it: MainAct started from the launcher intent against the stand-ins of a
 * StandInRule, child screens started from the intents the app itself starts, and their results handed back.
 */
public class AppRun {
    /**
     * back reassigns this when a result recreated MainAct, so tests should read it again after
     * back.
     */
    public MainAct main;
    ActivityController<MainAct> controller;
    /** The runs of the test going on, ended by StandInRule after it. */
    static final java.util.List<AppRun> runs = new java.util.ArrayList<>();

    /** Starts the launcher activity (a new process: AppState is built afresh) and lets its start chain run. */
    public static AppRun start() {
        // Clearing any runner left from an earlier test keeps settle from waiting on it.
        AppState.queryRunner = null;
        // Granting fine location before MainAct is built means its start finds the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun run = new AppRun();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes MainAct through create, start and resume, as a launch does.
        run.controller = Robolectric.buildActivity(MainAct.class, launcher).setup();
        run.main = run.controller.get();
        runs.add(run);
        settle();
        return run;
    }

    /**
     * Ends the test's runs as the end of their process would: the poll in flight answers, then MainAct is destroyed,
     * so no poll of it goes on into the next test (Robolectric's main looper would run it there).
     */
    static void end() {
        try {
            for (AppRun run : runs) {
                // Waiting for the poll first lets its reply be handled before the activity is
                // destroyed.
                run.polled();
                run.controller.pause().stop().destroy();
            }
        } finally {
            runs.clear();
        }
    }

    /**
     * Six times: waits for the QueryRunner request in flight, then runs what the main looper has due, so a chain
     * of requests goes on. MainAct's socket poll runs on its own: wait for it with polled().
     */
    public static void settle() {
        // Each of the six rounds sleeps at least 30 ms until no request is running, then runs 100
        // ms of looper time, so a chain of up to six requests, each started from the last reply,
        // completes.
        for (int i = 0; i < 6; i++) {
            try {
                do
                    Thread.sleep(30);
                while (AppState.queryRunner != null && AppState.queryRunner.isRunning());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Settles until the condition holds (work on threads of its own: downloads, devices), for 30 s at most. */
    public static void until(BooleanSupplier condition) {
        // The condition is checked before every settle, and the loop stops after 30 s of wall time
        // even if it still fails, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; )
            settle();
    }

    /** Lets the main looper's clock run on (e.g. to the next poll or a countdown tick), then settles. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Waits until MainAct's poll in flight has answered (its reply comes through the main looper). */
    public void polled() {
        // At most 250 rounds of 40 ms, about 10 s; each runs 10 ms of looper time so the reply
        // posted there is handled and pollRunning can clear.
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

    /** Back on MainAct from the screens over it, as Android pauses and resumes it under them. */
    public void resume() {
        // Pausing then resuming is what MainAct sees when a child screen covered it and closed.
        controller.pause().resume();
        settle();
    }

    /** Lets the next poll run (3000 ms after the last reply) and waits for its answer. */
    public void nextPoll() {
        // 3000 ms brings the looper clock to the next poll after the last reply.
        advance(3000);
        polled();
    }

    /** The first poll brings the notices, so the orders come with the next one: waits for both. */
    public AppRun withOrders() {
        polled();
        nextPoll();
        return this;
    }

    /** Taps a row (0-based) of a MainAct grid: rows, font size + 16 dp high, lie under a header as high. */
    public static void tapRow(View grid, int row) {
        // Row height is the font size plus 16 dp; with a font size of 14, rows are 30 dp and row 0
        // is tapped at 45 dp, the middle of the first row under the header.
        int h = DisplayUtils.dpToPx(AppState.config.fontSizeSetting.value + 16);
        tap(grid, 10, h * (row + 1) + h / 2);
    }

    /** Shows the 배차 tab (which loads grid 101) and taps its row; the OrderInfoAct MainAct starts. */
    public OrderInfoAct openOrder(int row) {
        tap(main, R.id.btnMainAct_BaechaPage);
        tapRow(main.findViewById(R.id.agrMainAct_Baecha), row);
        return open(main, OrderInfoAct.class);
    }

    /** The screen that parent started next, created and resumed from the app's own intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity parent, Class<T> type) {
        // Peeking leaves the entry in place so back can take it later; the class check catches a
        // different screen having been started.
        ShadowActivity.IntentForResult next = shadowOf(parent).peekNextStartedActivityForResult();
        assertNotNull("a screen was started", next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // The child is built from the app's own intent, so its extras arrive as they would on a
        // device.
        T child = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return child;
    }

    /**
     * Hands the finished child's result to parent as onActivityResult, for the request parent started it with. A
     * MainAct that the result rebuilt (recreate) is its run's main from then on.
     */
    public static void back(Activity parent, Activity child) {
        // getNext consumes the entry, so this must be the intent the child came from, and a later
        // open sees the following one.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(started.intent, c.getResultCode(), c.getResultIntent());
        settle();
        // The controller's activity is read again in case the result made MainAct recreate itself.
        for (AppRun run : runs)
            run.main = run.controller.get();
    }

    /** A tap as the app's touch listeners see it: ACTION_DOWN then ACTION_UP at (x, y) of the view. */
    public static void tap(View v, float x, float y) {
        // Down at time 0 and up 10 ms later at the same point, so listeners see a short tap
        // without movement.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        // (1, 1) lies just inside the view's top-left corner.
        tap(v, 1, 1);
    }

    /** Opens MainAct's menu (a DialogManager list) and clicks item i, as the driver does. */
    public void menu(int item) {
        tap(main, R.id.btnMainAct_Menu);
        // The menu is the newest AlertDialog, and clickOnItem picks by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /** Opens MainAct's menu item and the screen it starts. */
    public <T extends Activity> T menu(int item, Class<T> screen) {
        menu(item);
        return open(main, screen);
    }

    /** The text the TextView id of a shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts under v but the buttons', trimmed (DialogManager pads messages with spaces), one a line. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : texts(v, new java.util.ArrayList<>()))
            if (!(t instanceof Button) && t.getText().toString().trim().length() > 0)
                b.append(t.getText().toString().trim()).append('\n');
        return b.toString();
    }

    /** The newest dialog's texts (stock or DialogManager's own layout): title and message, one a line. */
    public static String dialogText() {
        // The decor view covers both the stock layout and a custom one.
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /** Clicks the newest dialog's button labelled label (e.g. "확인", "예"). */
    public static void press(String label) {
        for (TextView t : texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new java.util.ArrayList<>()))
            if (t instanceof Button && t.isShown() && t.getText().toString().equals(label)) {
                t.performClick();
                settle();
                return;
            }
        // The failure names the dialog's text so the available buttons can be seen.
        throw new AssertionError("no button " + label + " in " + dialogText());
    }

    private static java.util.List<TextView> texts(View v, java.util.List<TextView> out) {
        // Views are visited depth-first in child order, so texts come out in layout order, which
        // the line-by-line assertions rely on.
        if (v instanceof TextView)
            out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
