/*
 * Collects a name and a 13-digit registration number split over two fields, checks its check
 * digit, and sends it with a nationality code and six agreement flags for registration. The flags
 * come from intent extras in onCreate. The register button validates with isValidJuminNum, shows
 * progress and hands registerHandler to AppState.queryRunner.runJuminNum, whose reply arrives on
 * that handler. Success shows a completion message whose button returns RESULT_OK, while a call
 * that fails to start shows an error whose button returns RESULT_CANCELED. Touches outside the
 * focused field hide the soft keyboard and clear focus.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.util.ActivityTransitions;
import app.util.DisplayUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nornelio.sonjaq.R;

import java.util.Vector;

import app.AppState;

/**
 * 주민등록번호 입력 화면
 */
public class JuminNumInputAct extends Activity {
    /**
     * Read from the intent in onCreate and passed unchanged to runJuminNum on every register
     * press.
     */
    boolean agree1, agree2, agree3, agree4, agree5, agree6;

    public void close() {
        finish();
    }

    void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
        // Called after setResult and finish, so it only affects how this screen leaves.
        ActivityTransitions.disableTransition(this);
    }

    public boolean isValidJuminNum() {
        String ssn;
        ssn = juminFrontInput.getText().toString() + juminBackInput.getText().toString();

        // 13자리 숫자가 아니면 검사할 수 없다
        if (!ssn.matches("[0-9]{13}") || juminBackInput.getText().length() < 7) return false;

        Vector<Integer> digits = new Vector();
        // One entry per character, so digits holds 13 values.
        for (int i = 0; i < ssn.length(); i++) digits.add(Integer.parseInt(ssn.substring(i, i + 1)));

        int[] weights = {2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5};
        int total = 0;
        // Only the first 12 digits are weighted, one per entry in weights; the 13th is the check
        // digit compared below.
        for (int j = 0; j < digits.size() - 1; j++) {
            total += digits.get(j) * weights[j];
        }

        // Example: a total of 145 gives 145 % 11 = 2 and (11 - 2) % 10 = 9; a remainder of 0 gives
        // 11 % 10 = 1, and a remainder of 1 gives 10 % 10 = 0.
        int checkDigit = (11 - (total % 11)) % 10;

        // Subtracting 0x30 turns the character into its digit value, e.g. '9' (0x39) becomes 9.
        if (checkDigit == juminBackInput.getText().charAt(6) - 0x30) return true;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a focused view is checked; with no focus the touch passes straight through.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Rect rect = new Rect();
            focusView.getGlobalVisibleRect(rect);
            int x = (int) ev.getX(), y = (int) ev.getY();
            // A touch outside the focused view's visible rectangle hides the keyboard and drops
            // focus.
            if (!rect.contains(x, y)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                focusView.clearFocus();
            }
        }
        // The event is still dispatched normally either way, so buttons keep receiving touches.
        return super.dispatchTouchEvent(ev);
    }

    void dismissProgress() {
        DialogManager.dismissDialogs();
    }

    void showProgress(String content) {
        DialogManager.showLoading(this, mainView, content);
    }

    // layout members
    View mainView;
    EditText nameInput;
    EditText juminFrontInput;
    EditText juminBackInput;
    RadioButton koreanRadio;
    Button priorButton;
    Button regButton;

    void findViews() {
        mainView = findViewById(R.id.vJuminNumInput);
        nameInput = findViewById(R.id.junum_inpvw_edName);
        juminFrontInput = findViewById(R.id.junum_inpvw_edJu1);
        juminBackInput = findViewById(R.id.junum_inpvw_edJu2);
        koreanRadio = findViewById(R.id.junum_inpvw_rbKorean);
        RadioButton foreignerRadio = findViewById(R.id.junum_inpvw_rbOther);
        priorButton = findViewById(R.id.junum_inpvw_btnPrior);
        regButton = findViewById(R.id.junum_inpvw_bntReg);

        // init values
        nameInput.setText(AppState.driver.name);
    }

    void bindListeners() {
        this.priorButton.setOnTouchListener(this.touchListener);
        this.regButton.setOnTouchListener(this.touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppState.soundPlayer.play(0);
                int id = v.getId();
                String name = nameInput.getText().toString();
                String jumin = juminFrontInput.getText().toString() + juminBackInput.getText().toString();
                // Sent as the nationality code: 1 when the domestic radio is checked, 2 otherwise.
                int gubun = (koreanRadio.isChecked() ? 1 : 2);

                switch (id) {
                    case R.id.junum_inpvw_btnPrior:
                        finishWithResult(Activity.RESULT_CANCELED);
                        break;
                    case R.id.junum_inpvw_bntReg:
                        if (!isValidJuminNum()) {
                            DialogManager.showMessage(JuminNumInputAct.this, "", //
                                                      "주민등록번호가 잘못되었습니다.\n확인 후 다시 입력해 주세요", null);
                            // After a failed check, focus goes back to the front field for
                            // re-entry.
                            juminFrontInput.requestFocus();
                        }
                        else {
                            showProgress("등록 중");
                            // A return other than 1 means the call did not start; the error
                            // dialog's button then closes the screen with RESULT_CANCELED via
                            // closeListener.
                            if (AppState.queryRunner.runJuminNum(registerHandler, //
                                                                    name, jumin, gubun, //
                                                                    agree1, agree2, agree3, agree4, agree5, agree6) != 1) {
                                DialogManager.showMessage(JuminNumInputAct.this, "", //
                                                          "개인정보 등록 중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", closeListener);
                            }
                        }
                        break;
                }
            }
            return false;
        }
    };

    Handler registerHandler = new Handler() {
        // call back handler for thread
        public void handleMessage(Message message) {
            try {
                // Runs first so the progress from the register press closes whatever the reply
                // holds.
                dismissProgress();

                ProgressMessage pm = new ProgressMessage();
                if (!pm.fromMessage(message)) return;

                // Only this procedure with code 1 is success; any other procedure or code falls
                // through to the error message below.
                if (pm.proc.equals("xPda2_Regist_JuminNum")) {
                    if (pm.code == 1) {
                        DialogManager.showMessage(JuminNumInputAct.this, "", //
                                                  "등록완료", resultListener);
                        return;
                    }
                }

                // No listener is attached, so the screen stays open and the user can press
                // register again.
                DialogManager.showMessage(JuminNumInputAct.this, "", //
                                          "개인정보 등록 중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", null);
            }
            catch (Exception e) {
            }
        }
    };

    DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    };

    DialogInterface.OnClickListener resultListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishWithResult(Activity.RESULT_OK);
        }
    };

    // override
    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DisplayUtils.initMetrics(this);
            // When an extra is absent, agree1 to agree5 default to true and agree6 to false.
            agree1 = this.getIntent().getBooleanExtra("agree1", true);
            agree2 = this.getIntent().getBooleanExtra("agree2", true);
            agree3 = this.getIntent().getBooleanExtra("agree3", true);
            agree4 = this.getIntent().getBooleanExtra("agree4", true);
            agree5 = this.getIntent().getBooleanExtra("agree5", true);
            agree6 = this.getIntent().getBooleanExtra("agree6", false);

            setContentView(R.layout.juminnum_inputview);
            findViews();
            bindListeners();

            // bind textchange
            juminFrontInput.requestFocus();
            juminFrontInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once the front field holds 6 or more characters, focus moves to the back
                    // field.
                    if (s.length() >= 6) juminBackInput.requestFocus();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        catch (Exception e) {
            // Any setup failure shows the exception message, and the dialog's button closes the
            // screen.
            String msg = String.format("%s(%s)", "메인화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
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
