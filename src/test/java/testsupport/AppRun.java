package testsupport;

import static org.junit.Assert.assertEquals;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppState;
import com.nornelio.sonjaq.R;
import com.nornelio.sonjaq.Act.MainAct;

/**
 * Runs the app as Android runs it: MainAct started from the launcher intent against the stand-ins of a
 * StandInRule, child screens started from the intents the app itself starts, and their results handed back.
 */
public class AppRun {
    public MainAct main;

    /** Starts the launcher activity (a new process: AppState is built afresh) and lets its start chain run. */
    public static AppRun start() {
        AppState.queryRunner = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun run = new AppRun();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        run.main = Robolectric.buildActivity(MainAct.class, launcher).setup().get();
        settle();
        return run;
    }

    /** Waits for the request in flight and the socket poll, then runs what the main looper has due. */
    public static void settle() {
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

    /** Lets the main looper's clock run on (e.g. to the next poll or a countdown tick), then settles. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** The screen that parent started next, created and resumed from the app's own intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(parent).peekNextStartedActivityForResult();
        assertNotNull("a screen was started", next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return child;
    }

    /** Hands the finished child's result to parent as onActivityResult, for the request parent started it with. */
    public static void back(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(started.intent, c.getResultCode(), c.getResultIntent());
        settle();
    }

    /** A tap as the app's touch listeners see it: ACTION_DOWN then ACTION_UP at (x, y) of the view. */
    public static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        tap(v, 1, 1);
    }

    /** Opens MainAct's menu (a DialogManager list) and clicks item i, as the driver does. */
    public void menu(int item) {
        tap(main, R.id.btnMainAct_Menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /** The texts of the newest dialog (stock or DialogManager's own layout), one a line. */
    public static String dialogText() {
        StringBuilder b = new StringBuilder();
        for (TextView t : texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new java.util.ArrayList<>()))
            b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Clicks the newest dialog's button labelled label (e.g. "확인", "예"). */
    public static void press(String label) {
        for (TextView t : texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new java.util.ArrayList<>()))
            if (t instanceof Button && t.isShown() && t.getText().toString().equals(label)) {
                t.performClick();
                settle();
                return;
            }
        throw new AssertionError("no button " + label + " in " + dialogText());
    }

    private static java.util.List<TextView> texts(View v, java.util.List<TextView> out) {
        if (v instanceof TextView)
            out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
