/*
 * Shows one order passed in through Intent extras and asks AppState.queryRunner to register it for
 * this driver, either when OK is pressed or at once. onCreate reads and formats the extras, fills
 * the views, and calls registerOrder immediately when the one-touch or auto flag is set.
 * registerOrder shows a progress dialog and starts the request. The reply arrives later on
 * responseHandler, which either finishes with RESULT_OK and the raw reply data or shows a message
 * whose dismissal finishes with RESULT_CANCELED. On success the order key and a label cut from the
 * reply are kept in the shared AppState.dispatchKeys list.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import settings.model.CodeLabel;
import app.AppState;
import tracker.ActivityTracker;
import app.util.ActivityTransitions;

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
import android.widget.Toast;

import com.nornelio.sonjaq.R;

public class BaechaAct extends Activity {
        View mainView;
        TextView startText, destText, carText, couponAmtText;
        Button okButton, cancelButton;

        /**
         * Read from the "Key" extra and 0 when that extra is absent; it is sent to runBaechaX and
         * is also the id matched in AppState.dispatchKeys.
         */
        int orderKey;
        /**
         * carType and memoCode hold only prefixes of their extras, and onCreate overwrites amount
         * with a display string, so the raw amount extra is not kept after creation.
         */
        String startPoint, destPoint, carType, amount, memoCode;
        String couponAmount;
        /**
         * Either flag makes onCreate register without a button press; autoBaechaYn is also
         * forwarded to runBaechaX, and both are echoed back in the result Intent.
         */
        boolean autoBaechaYn, oneTouchYn;
        /**
         * Set only on a successful reply, just before saveOrderRecord stores it as the label.
         */
        String orderInfo;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                try {
                        // Keeps the display awake while this screen waits for a press or for the
                        // server's reply.
                        getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        setContentView(R.layout.baecha);
                        bindViews();
                        bindListeners();
                        Intent intent = getIntent();
                        orderKey = intent.getIntExtra("Key", 0);
                        startPoint = intent.getStringExtra("Start");
                        destPoint = intent.getStringExtra("Dest");
                        // "Gubun" needs at least two characters and "Memo" at least one; a null or
                        // shorter extra throws here, and the catch below turns that into an error
                        // dialog that cancels the screen.
                        carType = intent.getStringExtra("Gubun").substring(0, 2);
                        amount = intent.getStringExtra("Amt");
                        memoCode = intent.getStringExtra("Memo").substring(0, 1);
                        couponAmount = intent.getStringExtra("CouponAmt");
                        oneTouchYn = intent.getBooleanExtra("OneTouchYN", false);
                        autoBaechaYn = intent.getBooleanExtra("AutoBaechaYN", false);

                        // Example: typeCode "05" or amount "0" gives "0원", and amount "12" gives
                        // "12,000원", so the extra is taken to be in thousands.
                        if (AppState.driver.typeCode.equals("05") || amount.equals("0"))
                                amount = "0원";
                        else
                                amount = amount + ",000원";

                        String carInfo = String.format("차종 : %s,%s", carType, amount);

                        startText.setText("출발 : " + startPoint);
                        destText.setText("도착 : " + destPoint);
                        carText.setText(carInfo);
                        // The coupon line appears only when couponAmount is not "0" and carType
                        // starts with the character shown; otherwise the view is hidden. A null
                        // CouponAmt extra throws into the catch below.
                        if (!couponAmount.equals("0")
                                        && carType.substring(0, 1).equals("화")) {
                                StringBuilder couponBuilder = new StringBuilder(50);
                                couponBuilder.append("이 오더는 수수료 ").append(couponAmount)
                                                .append("원이 충전금에서 결제됩니다.");
                                couponAmtText.setText(couponBuilder.toString());
                        } else
                                couponAmtText.setVisibility(View.GONE);

                        // Runs after bindViews, so mainView is already set when showProgress
                        // anchors the loading dialog to it.
                        if (oneTouchYn || autoBaechaYn) {
                                registerOrder();
                        }
                } catch (Exception e) {
                        // Any setup failure shows the fixed text with the exception message in
                        // parentheses, and the dialog's only button finishes with RESULT_CANCELED
                        // and no data.
                        String errMessage = String.format("%s(%s)",
                                        "\ubc30\ucc28 \ub4f1\ub85d \ud654\uba74 \uc0dd\uc131\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)",
                                        e.getMessage());
                        new AlertDialog.Builder(BaechaAct.this).setTitle("")
                                        .setMessage(errMessage)
                                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                int which) {
                                                        finishWithResult(RESULT_CANCELED, null);
                                                }
                                        }).show();
                }
        }

        void bindViews() {
                mainView = findViewById(R.id.vBaechaAct_main);
                startText = (TextView) findViewById(R.id.tvBaechaAct_Start);
                destText = (TextView) findViewById(R.id.tvBaechaAct_Dest);
                carText = (TextView) findViewById(R.id.tvBaechaAct_Car);
                couponAmtText = (TextView) findViewById(R.id.tvBaechaAct_CouponAmt);
                okButton = (Button) findViewById(R.id.btnBaechaAct_Ok);
                cancelButton = (Button) findViewById(R.id.btnBaechaAct_Cancel);
        }

        /**
         * Touch listeners are used, so the action fires as soon as the finger goes down rather
         * than on release.
         */
        void bindListeners() {
                okButton.setOnTouchListener(touchListener);
                cancelButton.setOnTouchListener(touchListener);
        }

        View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN acts. Returning false leaves the event unconsumed, so
                        // the button still gets its normal press handling.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                AppState.soundPlayer.play(0);
                                switch (v.getId()) {
                                case R.id.btnBaechaAct_Ok:
                                        registerOrder();
                                        break;
                                case R.id.btnBaechaAct_Cancel:
                                        finishWithResult(RESULT_CANCELED, null);
                                        break;
                                }
                        }
                        return false;
                }
        };

        /**
         * Called from the OK button or from onCreate. A return other than 1 means the request was
         * not started; the message has no listener, so the screen stays open for another try or
         * for Cancel.
         */
        void registerOrder() {

                showProgress("등록 중..");
                if (AppState.queryRunner.runBaechaX(responseHandler, orderKey, memoCode,
                                autoBaechaYn) != 1) {
                        DialogManager.showMessage(this, "",
                                        "\ubc30\ucc28 \ub4f1\ub85d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.-\ud638\ucd9c\uc5d0\ub7ec.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)",
                                        null);
                }
        }

        /**
         * Receives the asynchronous reply to runBaechaX. Every path that handles a reply ends in
         * finishWithResult, either at once or when a dialog is dismissed.
         */
        Handler responseHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        try {
                                // Dismissed first, so the loading dialog closes even when the
                                // reply is ignored or parsing throws.
                                dismissProgress();
                                ProgressMessage progMsg = new ProgressMessage();
                                // Messages ProgressMessage cannot read, and replies for other
                                // procedure names, are dropped with the screen left open.
                                if (!progMsg.fromMessage(msg))
                                        return;

                                if (progMsg.proc.equals("xPda2_Regist_BaechaX")
                                                || progMsg.proc
                                                                .equals("xPda2_Regist_BaechaX_Auto")) {
                                        String message = null;
                                        // A code other than 1 means the call itself failed;
                                        // parsing is skipped and the generic error text is used.
                                        if (progMsg.code != 1)
                                                message = "\ubc30\ucc28 \uc815\ubcf4\ub97c \ubc1b\ub294 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\r\n\uc624\ub354\ubc30\ucc28\ub780\uc73c\ub85c \uac00\uc154\uc11c \ubc30\ucc28\uc5ec\ubd80\ub97c \ud655\uc778\ud574\uc8fc\uc138\uc694.";
                                        else {
                                                // The activity is registered with ActivityTracker
                                                // before the answer is parsed, whatever the answer
                                                // turns out to be.
                                                ActivityTracker.getInstance().register(BaechaAct.this);
                                                String[] outResult = { "" };
                                                // parseFirstField writes the server's answer into
                                                // outResult[0].
                                                int returnCode = AppState.queryRunner.parseFirstField(
                                                                progMsg.data, outResult);
                                                // A parse return other than 1 means outResult was
                                                // not filled, so its value is not looked at.
                                                if (returnCode != 1)
                                                        message = "\ubc30\ucc28 \ub4f1\ub85d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.-\uc138\ud305\uc5d0\ub7ec.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)";
                                                else {
                                                        String result = outResult[0];
                                                        // Only the exact answer "OK" counts as success;
                                                        // every other answer maps to a message below.
                                                        if (result.equals("OK")) {
                                                                AppState.driver.onBaechaRegistered();
                                                                // Example: data "A;tB;tC" gives orderInfo "B", and
                                                                // data with no ";t" gives an empty label.
                                                                String[] f = progMsg.data.split(";t"); orderInfo = f.length > 1 ? f[1] : "";
                                                                saveOrderRecord();
                                                                AppState.soundPlayer.play(4);
                                                                // The caller gets both flags and the unparsed reply,
                                                                // so it can read further fields itself.
                                                                Intent data = new Intent();
                                                                data.putExtra("ResultAutoBaechaYN",
                                                                                autoBaechaYn);
                                                                data.putExtra("ResultOneTouchYN",
                                                                                oneTouchYn);
                                                                data.putExtra("ResultData",
                                                                                progMsg.data);
                                                                finishWithResult(RESULT_OK, data);
                                                                return;
                                                        } else if (result.equals("0"))
                                                                message = "\ubc30\ucc28\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.";
                                                        else if (result.indexOf("-1") == 0) {
                                                                message = String.format(
                                                                                "\ub3d9\uc2dc\uc811\uc218\ub294 %s\uac1c\uae4c\uc9c0 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
                                                                                result.replace("-1/", ""));
                                                        } else if (result.equals("-2"))
                                                                message = "\uae30\uc0ac\ub2d8\uc758 \ucda9\uc804\uae08\uc774 \ubd80\uc871\ud569\ub2c8\ub2e4.";
                                                        else if (result.equals("-3"))
                                                                message = "\ubc30\ucc28\uac00 \uc81c\ud55c\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.";
                                                        else
                                                                message = "\ubc30\ucc28 \uc815\ubcf4\ub97c \ubc1b\ub294 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\r\n\uc624\ub354\ubc30\ucc28\ub780\uc73c\ub85c \uac00\uc154\uc11c \ubc30\ucc28\uc5ec\ubd80\ub97c \ud655\uc778\ud574\uc8fc\uc138\uc694.";
                                                }
                                        }
                                        // The "0" answer is recognised again by comparing the
                                        // chosen message text; it gets a short toast and an
                                        // immediate cancel instead of a dialog.
                                        if (message.equals("\ubc30\ucc28\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.")) {
                                                Toast.makeText(BaechaAct.this,
                                                                "\ubc30\ucc28\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.",
                                                                Toast.LENGTH_SHORT).show();
                                                finishWithResult(RESULT_CANCELED, null);
                                        } else {
                                                // Every other outcome waits for the dialog, whose
                                                // dismissListener then finishes with
                                                // RESULT_CANCELED.
                                                DialogManager.showMessage(BaechaAct.this, "확인",
                                                                message, dismissListener);
                                        }
                                }
                        } catch (Exception e) {
                                // An exception while handling shows the generic text plus the
                                // exception message, and it also closes through dismissListener.
                                String errMessage = String.format("%s\r\n(%s)",
                                                "\ubc30\ucc28 \uc815\ubcf4\ub97c \ubc1b\ub294 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\r\n\uc624\ub354\ubc30\ucc28\ub780\uc73c\ub85c \uac00\uc154\uc11c \ubc30\ucc28\uc5ec\ubd80\ub97c \ud655\uc778\ud574\uc8fc\uc138\uc694.",
                                                e.getMessage());
                                DialogManager.showMessage(BaechaAct.this, "확인", errMessage,
                                                dismissListener);
                        }
                }
        };

        /**
         * Shared by every error dialog in responseHandler, so dismissing one always cancels the
         * screen with no data.
         */
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(RESULT_CANCELED, null);
                }
        };

        /**
         * With null data the result carries no Intent. The transition is disabled right after
         * finish so the screen closes without an animation.
         */
        void finishWithResult(int result, Intent data) {
                if (data != null)
                        setResult(result, data);
                else
                        setResult(result);
                finish();
                ActivityTransitions.disableTransition(this);
        }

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

        /**
         * Keeps one entry per order key in AppState.dispatchKeys. An existing entry has its label
         * replaced. A new key is appended. Only the first entry with a matching id is updated.
         */
        void saveOrderRecord() {
                boolean found = false;
                try {
                        // Built before the search but added only when no entry has this orderKey.
                        CodeLabel codeLabel = new CodeLabel(orderKey, orderInfo);
                        // Size is read once; the list is not changed inside the loop because the
                        // update breaks out at once.
                        int size = AppState.dispatchKeys.size();
                        for (int i = 0; i < size; i++) {
                                if (AppState.dispatchKeys.get(i).id == orderKey) {
                                        AppState.dispatchKeys.get(i).label = orderInfo;
                                        found = true;
                                        break;
                                }
                        }
                        // Exceptions here, e.g. a null AppState.dispatchKeys, are caught inside
                        // this method, so the success path in responseHandler goes on to play the
                        // sound and finish.
                        if (!found)
                                AppState.dispatchKeys.add(codeLabel);
                } catch (Exception e) {
                }
        }

}
