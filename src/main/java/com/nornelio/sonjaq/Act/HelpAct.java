/*
 * Shows device and driver details taken from AppState and lets the driver register a virtual bank
 * account number when none is stored. onCreate inflates the layout, finds the views, attaches one
 * shared touch listener and fills the text fields, then shows either the stored number or the
 * register button. Registration is asynchronous: registerVBankNo shows a progress dialog and hands
 * registerHandler to AppState.queryRunner.runVBankNo. The reply then arrives on registerHandler,
 * which either stores the new number and switches the views or asks whether to retry through
 * retryListener.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

import app.AppState;

public class HelpAct extends Activity {
    // layout members
    LinearLayout mainView;
    Button       myInfoButton;
    TextView     modelText;
    TextView     phoneNumberText;
    TextView     companyNameText;
    TextView     companyTelText;
    TextView     driverNoText;
    TextView     driverNameText;
    TextView     carTypeText;
    TextView     pointText;
    /**
     * vbankNoText and vbankNmText are always shown or hidden together, and vbankRegistButton takes
     * the opposite state.
     */
    TextView     vbankNoText;
    TextView     vbankNmText;
    Button       vbankRegistButton;
    Button       okButton;

    // methods
    void close() {
        finish();
    }

    void showMyInfo(int tabNo) {
    }

    /**
     * 가상계좌 번호 등록
     */
    void registerVBankNo() {
        // The result arrives later on registerHandler, which dismisses this progress. A return other than
        // 1 means the call did not start, and that is reported here at once.
        showProgress("등록 중..");
        if (AppState.queryRunner.runVBankNo(registerHandler) != 1) {

            String msg = "가상계좌 번호 등록 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)";
            DialogManager.showMessage(this, "", msg, null);
        }
    }

    void dismissProgress() {
        DialogManager.dismissDialogs();
    }

    void showProgress(String content) {
        DialogManager.showLoading(this, mainView, content);
    }

    /**
     * Copies AppState values into the text views, so findViews must have run first or these fields
     * are still null.
     */
    void fillInfo() {
        // 단말기 정보
        modelText.setText(AppState.model);
        phoneNumberText.setText(AppState.driver.driverPhone);

        // 사용자 정보
        companyNameText.setText(AppState.driver.companyName);
        companyTelText.setText(AppState.driver.companyTel);
        driverNoText.setText(AppState.driver.driverCode);
        driverNameText.setText(AppState.driver.name);
        // Shows the car type code followed by its looked-up name, e.g. code "3" is shown as
        // "3,<name>".
        carTypeText.setText(AppState.driver.carType + "," + AppState.lookup.lookupCarTypeName(AppState.driver.carType));
        // The shown value is the stored point less 100, so a stored 350 shows as "250" and a
        // stored 40 as "-60".
        pointText.setText(Integer.toString(AppState.driver.point - 100));
        vbankNoText.setText(AppState.driver.vbankNo);
    }

    void findViews() {
        mainView = findViewById(R.id.vHelpAct_main);

        myInfoButton = findViewById(R.id.btnHelpAct_MyInfoPage);

        LinearLayout myInfoPage = findViewById(R.id.pageHelpAct_MyInfo);

        modelText = findViewById(R.id.tvHelpAct_ModelContent);
        phoneNumberText = findViewById(R.id.tvHelpAct_PhoneNumberContent);
        companyNameText = findViewById(R.id.tvHelpAct_ComNmContent);
        companyTelText = findViewById(R.id.tvHelpAct_ComTelContent);
        driverNoText = findViewById(R.id.tvHelpAct_DrvNoContent);
        driverNameText = findViewById(R.id.tvHelpAct_DrvNmContent);
        carTypeText = findViewById(R.id.tvHelpAct_DrvCarType);
        pointText = findViewById(R.id.tvHelpAct_DrvPoint);
        vbankNoText = findViewById(R.id.tvHelpAct_VBankNo);
        vbankNmText = findViewById(R.id.tvHelpAct_VBankNm);
        vbankRegistButton = findViewById(R.id.btnHelpAct_VBankNoRegist);

        okButton = findViewById(R.id.btnHelpAct_Ok);
    }

    void bindListeners() {
        // All three buttons share one listener, which tells them apart by view id.
        myInfoButton.setOnTouchListener(this.touchListener);
        okButton.setOnTouchListener(this.touchListener);
        vbankRegistButton.setOnTouchListener(this.touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on ACTION_DOWN, so a button responds on press, after the click sound.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppState.soundPlayer.play(0);
                int id = v.getId();
                switch (id) {
                    case R.id.btnHelpAct_MyInfoPage:
                        showMyInfo(401);
                        break;
                    case R.id.btnHelpAct_VBankNoRegist:
                        registerVBankNo();
                        break;
                    case R.id.btnHelpAct_Ok:
                        close();
                        break;
                }

            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };

    Handler registerHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                // Runs first so the progress from registerVBankNo closes even when the message is
                // ignored below or handling throws.
                dismissProgress();
                ProgressMessage pm = new ProgressMessage();
                // A message that ProgressMessage cannot parse is dropped without any dialog.
                if (!pm.fromMessage(message)) return;
                // Replies for any other procedure name are ignored once the progress is closed.
                if (pm.proc.equals("xPda2_Regist_VBankNo")) {
                    String msg;
                    if (pm.code == 1) {
                        ArrayList<String[]> recs = new ArrayList<String[]>();
                        int cnt = AppState.queryRunner.parseRecords(pm.data, recs);
                        // Exactly one parsed record counts as success; zero or several records
                        // lead to the retry question.
                        if (cnt == 1) {
                            String[] rec = recs.get(0);
                            String vbankno = rec[0];
                            // The record's first field becomes the new number and is kept in
                            // AppState.driver, and the views switch to the same registered state
                            // onCreate sets up.
                            AppState.driver.vbankNo = vbankno;
                            vbankNoText.setText(vbankno);
                            vbankNoText.setVisibility(View.VISIBLE);
                            vbankNmText.setVisibility(View.VISIBLE);
                            vbankRegistButton.setVisibility(View.GONE);
                        }
                        else {
                            msg = "가상계좌 번호 등록 중 오류가 발생했습니다.-세팅에러.\n(잠시후 다시 시도해주세요)\n 다시 요청하시겠습니까?";
                            DialogManager.showYesNo(HelpAct.this, "확인", msg, retryListener);
                        }
                    }
                    else {
                        msg = "가상계좌 번호를 받는 중 오류가 발생했습니다.\n 다시 요청하시겠습니까?";
                        DialogManager.showYesNo(HelpAct.this, "확인", msg, retryListener);
                    }
                }
            }
            catch (Exception e) {
                // The exception text is shown in parentheses on its own line, followed by the
                // retry question.
                String msg = String.format("%s\r\n(%s)", "가상계좌 번호를 받는 중 오류가 발생했습니다.", e.getMessage());
                msg += "\n 다시 요청하시겠습니까?";
                DialogManager.showYesNo(HelpAct.this, "확인", msg, retryListener);
            }
        }
    };

    DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Only the positive button sends the request again, which shows a new progress
                // dialog; any other button just leaves the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) registerVBankNo();
            }
            catch (Exception e) {

            }
        }
    };

    /**
     * The back key does nothing, so the OK button is the normal way to leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    // override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Window wnd = this.getWindow();
            wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.help);
            findViews();
            bindListeners();
            fillInfo();
            // An empty stored number shows the register button in place of the number and its
            // label.
            if (AppState.driver.vbankNo.length() < 1) {
                vbankNoText.setVisibility(View.GONE);
                vbankNmText.setVisibility(View.GONE);
                vbankRegistButton.setVisibility(View.VISIBLE);
            }
            else {
                vbankNoText.setVisibility(View.VISIBLE);
                vbankNmText.setVisibility(View.VISIBLE);
                vbankRegistButton.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            // Any failure during setup shows the exception message, and the dialog's button closes
            // the screen.
            String msg = String.format("%s(%s)", "도움말 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
            new AlertDialog.Builder(this).setTitle("") //
                    .setMessage(msg) //
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            close();
                        }
                    }) //
                    .show();
        }
    }
}
