// The start runner, standing in for a device that starts the app: through testsupport.StandInRule it starts the
// stand-in servers (standin.StandIn) on free loopback ports and writes their addresses and seed driver 1001's login
// into the preferences "NornelioQ_ProgConfig"; it launches the manifest's launcher activity (MainAct) under
// Robolectric as Android launches it, lets the start-up chain and a few polls run, and prints what the main screen
// shows. It asserts nothing and is no test (the suite's name patterns leave it out). Run: mvn -q -B test -Dtest=StartRun
package startrun;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ALib.AWidget.AGrid.AGrid;
import app.AppState;
import app.config.AppConfig;
import app.config.GridColumnSetting;
import app.util.DisplayUtils;
import com.nornelio.sonjaq.R;
import model.ArItem;
import testsupport.AppRun;
import testsupport.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launcher.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(type, launcher).setup().get();
        // About 12 s of the app's clock: the start chain, then a poll every 3 s after each reply.
        for (int i = 0; i < 120; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Status: " + AppRun.text(main, R.id.tvMainAct_Status));
        System.out.println("Vacancy: " + AppRun.text(main, R.id.tvMainAct_Vac));
        System.out.println("Buttons: " + AppRun.text(main, R.id.btnMainAct_NewOrderPage) + " | "
                + AppRun.text(main, R.id.btnMainAct_BaechaPage) + " | " + AppRun.text(main, R.id.btnMainAct_OneTouch) + " | "
                + AppRun.text(main, R.id.btnMainAct_AutoBaecha) + " | " + AppRun.text(main, R.id.btnMainAct_Menu));
        AppConfig c = AppState.config;
        print(main, "New orders", R.id.agrMainAct_NewOrder, c.grid100Col1, c.grid100Col2, c.grid100Col3, c.grid100Col4, c.grid100Col5);
        print(main, "Dispatched", R.id.agrMainAct_Baecha, c.grid101Col1, c.grid101Col2, c.grid101Col3, c.grid101Col4, c.grid101Col5);

        main.findViewById(R.id.btnMainAct_Menu).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Menu:");
        for (CharSequence item : shadowOf(menu).getItems())
            System.out.println("  " + item);
        menu.dismiss();
    }

    /** The visible columns' titles, then each row's cells, read through the grid's own row selection. */
    static void print(Activity a, String name, int id, GridColumnSetting... columns) {
        AGrid grid = a.findViewById(id);
        StringBuilder titles = new StringBuilder();
        for (GridColumnSetting col : columns)
            if (col.visible)
                titles.append(titles.length() > 0 ? " | " : "").append(col.columnLabel);
        System.out.println(name + " (" + grid.getItemCount() + "): " + titles);
        int rowHeight = DisplayUtils.dpToPx(AppState.config.fontSizeSetting.value + 16);
        for (int i = 0; i < grid.getItemCount(); i++) {
            grid.selectItemAt(rowHeight * (i + 1));
            ArItem item = grid.getSelectedItem();
            System.out.println("  " + item.orderNo + ": " + String.join(" | ", item.values));
        }
        grid.selectItemAt(0);
    }
}
