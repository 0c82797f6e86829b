/*
 * Asks the driver to confirm cancelling the current order and sends the cancel request for the
 * first item in AppState.orderBundle. onCreate fills three text lines, using cancel-limit figures
 * from AppState.currentTimer unless the current order's baechaDriverCode is this driver's own
 * code, and sends the request at once when AutoCancelYN is set. The OK button first refuses an
 * order dispatched more than 120 seconds ago, then calls requestCancel, whose reply arrives on
 * responseHandler. A successful reply updates the timer state and may record the order id, then
 * finishes with RESULT_OK; failures show messages, and back presses are ignored.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.AppState;
import app.util.ActivityTransitions;
import app.util.DateUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

public class BaechaCancelAct extends Activity {

        View mainView;
        TextView titleOne, titleTwo, titleThree;
        Button okButton, closeButton;
        /**
         * autoCancelYn starts the request from onCreate; autoBaechaOrderYn only decides whether a
         * successful cancel adds the order id to AppState.cancelledOrders.
         */
        boolean autoCancelYn, autoBaechaOrderYn;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                try {
                        getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        setContentView(R.layout.baechacancel);
                        bindViews();
                        bindListeners();
                        Intent intent = getIntent();
                        autoCancelYn = intent.getBooleanExtra("AutoCancelYN", false);
                        autoBaechaOrderYn = intent.getBooleanExtra("AutoBaechaOrderYN",
                                        false);
                        titleOne.setText("*취소여부를 결정해주세요.*");
                        String title2, title3;

                        // When the codes match, fixed texts are shown and no timer values are
                        // read; otherwise the three lines report the timer's counts.
                        if (AppState.currentOrder.baechaDriverCode.equals(AppState.driver.driverCode)) {
                                title2 = "직권배차받은 오더입니다.";
                                title3 = "취소제한에 걸리지않습니다.";
                        } else {
                                // getLimit() is divided by 60 with integer division before
                                // display, e.g. 600 gives 10 and 90 gives 1.
                                title2 = String.format("현재 %d 번 취소 중입니다.",
                                                AppState.currentTimer.getRemainder());
                                title3 = String
                                                .format("(앞으로 %d 번 취소시 %d분간 오더가 안보입니다.날짜가 지나거나 %d번마다 초기화됩니다.직권배차받은 오더는 취소제한에 걸리지않습니다.)",
                                                                AppState.currentTimer.getUntilNext(),
                                                                AppState.currentTimer.getLimit() / 60,
                                                                AppState.currentTimer.getCycle());

                        }

                        titleTwo.setText(title2);
                        titleThree.setText(title3);

                        // The automatic request skips the 120-second check that the OK button
                        // applies.
                        if (autoCancelYn) {
                                requestCancel();
                        }
                } catch (Exception e) {
                        // A setup failure shows the fixed text with the exception message, and the
                        // only button finishes with RESULT_CANCELED.
                        String errMessage = String.format("%s(%s)",
                                        "\ubc30\ucc28 \ucde8\uc18c \ud654\uba74 \uc0dd\uc131\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)",
                                        e.getMessage());
                        new AlertDialog.Builder(BaechaCancelAct.this)
                                        .setTitle("")
                                        .setMessage(errMessage)
                                        .setPositiveButton("확인",
                                                        new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                        finishWithResult(RESULT_CANCELED);
                                                                }
                                                        }).show();
                }
        }

        /**
         * Never attaches an Intent; the caller learns only whether the result is RESULT_OK.
         */
        void finishWithResult(int result) {
                setResult(result);
                finish();
                ActivityTransitions.disableTransition(this);
        }

        void bindViews() {
                mainView = findViewById(R.id.vBaechaAct_main);
                titleOne = (TextView) findViewById(R.id.tvBaechaCancelAct_Title1);
                titleTwo = (TextView) findViewById(R.id.tvBaechaCancelAct_Title2);
                titleThree = (TextView) findViewById(R.id.tvBaechaCancelAct_Title3);
                okButton = (Button) findViewById(R.id.btnBaechaCancelAct_Ok);
                closeButton = (Button) findViewById(R.id.btnBaechaCancelAct_Close);
        }

        void bindListeners() {
                okButton.setOnTouchListener(touchListener);
                closeButton.setOnTouchListener(touchListener);
        }

        View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN acts, and returning false leaves the event unconsumed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                AppState.soundPlayer.play(0);
                                switch (v.getId()) {
                                case R.id.btnBaechaCancelAct_Ok:
                                        // Example: 120 seconds still sends the request, and 121
                                        // shows the refusal with no listener, so the screen stays
                                        // open and nothing is sent.
                                        long seconds = DateUtils.getSecondsSince(AppState.currentOrder.baechaTime);
                                        if (seconds > 120) {
                                                DialogManager
                                                                .showMessage(
                                                                                BaechaCancelAct.this,
                                                                                "",
                                                                                "배차 후 1분이 지난 오더는 취소할 수 없습니다.",
                                                                                null);
                                                return false;
                                        }
                                        requestCancel();
                                        break;
                                case R.id.btnBaechaCancelAct_Close:
                                        finishWithResult(RESULT_CANCELED);
                                        break;
                                }
                        }
                        return false;
                }
        };

        /**
         * A return other than 1 from runBaechaCancel means the request was not started; the
         * message has no listener, so the screen stays open.
         */
        void requestCancel() {
                showProgress("취소 요청중..");
                // Always cancels the first order in AppState.orderBundle.items. An empty list
                // throws here.
                if (AppState.queryRunner.runBaechaCancel(responseHandler, AppState.orderBundle.items.get(0).orderNo,
                                AppState.orderBundle.items.get(0).orderSeq) != 1) {
                        DialogManager.showMessage(BaechaCancelAct.this, "",
                                        "\ucde8\uc18c \uc694\uccad\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.-\ud638\ucd9c\uc5d0\ub7ec.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)",
                                        null);
                }
        }

        Handler responseHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        // Any exception inside this block is caught with nothing shown, leaving
                        // the screen open after the progress dialog has already been dismissed.
                        try {
                                // Dismissed first, so the loading dialog closes even when the
                                // reply is ignored or parsing throws.
                                dismissProgress();
                                ProgressMessage progMsg = new ProgressMessage();
                                if (!progMsg.fromMessage(msg))
                                        return;

                                // Replies for any other procedure name, and messages
                                // ProgressMessage cannot read, are dropped without a message.
                                if (progMsg.proc.equals("xPda2_Regist_BaechaCancelE")) {
                                        String message = null;
                                        // A code other than 1 means the call failed; parsing is
                                        // skipped.
                                        if (progMsg.code != 1)
                                                message = "\ucde8\uc18c \uc694\uccad\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)";
                                        else {
                                                ArrayList<String[]> returnInfo = new ArrayList<String[]>();
                                                // parseRecords fills returnInfo with one string array
                                                // per row. Only row 0 is read, and an empty result
                                                // is treated as an error.
                                                int returnCode = AppState.queryRunner.parseRecords(progMsg.data,
                                                                returnInfo);

                                                if (returnCode != 1
                                                                || returnInfo.size() <= 0)
                                                        message = "\ucde8\uc18c \uc694\uccad\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.-\uc751\ub2f5\uc138\ud305\uc5d0\ub7ec.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)";
                                                else {
                                                        String[] returnData = returnInfo.get(0);
                                                        if (returnData[0].equals("OK")) {
                                                                // Counted on every successful cancel, before
                                                                // deciding whether the timer is also scheduled.
                                                                AppState.currentTimer.incrementCounter();
                                                                // Column 1 is compared with the driver's office
                                                                // code. When they differ, column 2 must parse as an
                                                                // int and AppState.currentTimer is then scheduled with it.
                                                                if (!returnData[1]
                                                                                .equals(AppState.driver.driverCode))
                                                                        AppState.currentTimer.schedule(
                                                                                        Integer.parseInt(returnData[2]),
                                                                                        AppState.currentTimer.getLimitSeconds());
                                                                // The id is recorded only when the flag is set and
                                                                // the shared list exists.
                                                                if (autoBaechaOrderYn) {
                                                                        if (AppState.cancelledOrders != null)
                                                                                AppState.cancelledOrders.add(AppState.currentOrder.id);
                                                                }
                                                                finishWithResult(RESULT_OK);
                                                                return;
                                                        } else if (returnData[0].equals("-1")) {
                                                                DialogManager.showMessage(BaechaCancelAct.this, "",
                                                                                "오더 상태가 바뀌었습니다. 다시 조회해주세요",
                                                                                dismissListener);
                                                                return;
                                                        } else if (returnData[0].equals("-10"))
                                                                message = "배차 취소가 실패했습니다.";
                                                        else if (returnData[0].equals("-21"))
                                                                message = "배차 후 1분이 지난 오더는 취소할 수 없습니다.";
                                                        else
                                                                return;
                                                }
                                        }
                                        // Reached by "-10", "-21" and the call or parse errors;
                                        // the dialog has no listener, so the driver can retry or
                                        // close. Unrecognised answers returned earlier with no
                                        // message.
                                        DialogManager.showMessage(BaechaCancelAct.this, "",
                                                        message, null);
                                }
                        } catch (Exception e) {
                        }
                }
        };

        /**
         * Used only for the "-1" answer.
         */
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(RESULT_CANCELED);
                }
        };

        void showProgress(String msg) {
                DialogManager.showLoading(this, mainView, msg);
        }

        void dismissProgress() {
                DialogManager.dismissDialogs();
        }

        /**
         * Back is swallowed, so the screen closes only through the buttons, a dialog or a
         * successful reply.
         */
        @Override
        public void onBackPressed() {
                return;
        }

}
