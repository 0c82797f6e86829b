/*
 * Shows a map in one of three modes chosen by the caller's "Type" extra. Type 100 draws a list of
 * ArItem points from the intent and centres on the first, 101 has no list and repeatedly runs
 * GpsTraceTask through locationPoller, and 102 does both. onCreate only inflates and wires the
 * views, and initMap sets the mode up later through initHandler. Both finishWithResult and
 * onDestroy cancel the poller.
 */
package com.nornelio.sonjaq.Act;

import ALib.AWidget.AMap.AMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.nornelio.sonjaq.R;

import app.util.CountdownTimer;

import java.util.ArrayList;

import model.ArItem;
import app.AppState;

public class MapAct extends Activity {

    // members
    private int mapType;
    /**
     * Created only for types 101 and 102, so it stays null otherwise; every use checks for null.
     */
    private CountdownTimer locationPoller;
    /**
     * Stays null for type 101 and when the intent carries no "arAGItem" list.
     */
    ArrayList<ArItem> items = null;
    // layout members
    private AMap map;
    Button closeButton;

    // methods

    /**
     * 화면닫기
     */
    void finishWithResult(int resultCode) {
        // The poller is stopped and the trace reset before finishing so nothing keeps drawing on a
        // closing map.
        if (locationPoller != null) locationPoller.cancel();
        if (map != null) map.resetTrace();
        setResult(resultCode);
        finish();
    }

    void initMap() {
        try {
            Intent intent = getIntent();
            // A missing "Type" extra is treated as 100.
            mapType = intent.getIntExtra("Type", 100);
            if (mapType == 100 || mapType == 102) {
                items = intent.getParcelableArrayListExtra("arAGItem");
                // The second loadTrace argument is 5 for type 100 and 4 for type 102; GpsTraceTask
                // reloads with the same pairs.
                if (mapType == 100) map.loadTrace(items, 5);
                else map.loadTrace(items, 4);
            }
            if (mapType == 101 || mapType == 102) {
                Runnable runnable = new GpsTraceTask();
                // GpsTraceTask is given to the poller with 10 000 ms, and start gets 1 000 ms.
                locationPoller = new CountdownTimer(runnable, 10 * 1000);
                locationPoller.start(1 * 1000);
            }
            // The map's default centre is used unless type 100 has at least one item; type 101 and
            // 102 always start at the default centre.
            Double x = map.getDefaultCenterLongitude();
            Double y = map.getDefaultCenterLatitude();
            if (mapType == 100) {
                // Type 100 hides the auto-trace control and switches it off, so GpsTraceTask's
                // check would skip redrawing.
                map.setVisibilityAutoGpsTrace(View.GONE);
                map.setAutoGpsTrace(false);
                if (items != null && items.size() > 0) {
                    ArItem item = items.get(0);
                    // Coordinates are held as strings; a non-numeric one throws, and the catch
                    // below skips the move, zoom and redraw.
                    x = Double.parseDouble(item.longitude);
                    y = Double.parseDouble(item.latitude);
                }
            }
            map.moveTo(x, y);
            map.setZoom(16);
            map.updateMap();
        }
        catch (Exception e) {
        }
    }

    void findViews() {
        closeButton = (Button) findViewById(R.id.btnMapAct_close);
        // map
        this.map = (AMap) findViewById(R.id.amapMapAct_map);
    }

    void bindListeners() {
        this.closeButton.setOnTouchListener(this.touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppState.soundPlayer.play(0);
                int id = v.getId();
                switch (id) {
                    case R.id.btnMapAct_close:
                        finishWithResult(Activity.RESULT_OK);
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Defers initMap until the message sent from onCreate is delivered.
     */
    Handler initHandler = new Handler() {
        // call back handler for initMap
        public void handleMessage(Message message) {
            initMap();
        }
    };

    /**
     * The back key is ignored, so the close button or the error dialog are the ways out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without the close button stops its poller here, and a pending
        // initMap no longer starts one.
        initHandler.removeMessages(0);
        if (locationPoller != null) locationPoller.cancel();
        super.onDestroy();
    }

    // override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window wnd = this.getWindow();
            wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.map);
            findViews();
            bindListeners();
            // initMap runs 300 ms later through initHandler rather than here. The message
            // contents are ignored.
            initHandler.sendEmptyMessageDelayed(0, 300);
        }
        catch (Exception e) {
            // Any setup failure shows the exception message, and the dialog's button closes the
            // screen with RESULT_CANCELED.
            String msg = String.format("%s(%s)", "지도화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
            new AlertDialog.Builder(this).setTitle("") //
                    .setMessage(msg) //
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(RESULT_CANCELED);
                        }
                    }) //
                    .show();
        }
    }

    class GpsTraceTask implements Runnable {
        @Override
        public void run() {
            try {
                // Each run redraws only when the map exists, auto trace is on and
                // AppState.locationTracker is set; otherwise it does nothing.
                if (map != null && map.getAutoGpsTrace() && //
                        AppState.locationTracker != null) {
                    if (mapType == 101) {
                        // Type 101 has no item list, so each run loads an empty trace with 0 and
                        // redraws.
                        map.loadTrace(null, // clear locations
                                      0);
                    }
                    else if (mapType == 100) {
                        map.loadTrace(items, 5);
                    }
                    else {
                        // Type 102 reloads the intent's items with 4, matching initMap.
                        map.loadTrace(items, 4);
                    }
                    map.updateMap();
                }
            }
            catch (Exception e) {

            }
        }
    }
}
