/*
 * Shows a title and body text passed in by the caller and returns RESULT_OK when the OK button is
 * pressed. onCreate sets up the views, copies the "Title" and "Content" intent extras into them
 * and attaches the touch listener. If setup throws, a dialog shows the error and its button
 * returns RESULT_CANCELED.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.AppState;

public class HelpTextAct extends Activity {
    // layout members
    TextView titleText;
    TextView contentText;
    Button okButton;

    // methods
    void finishWithResult(int resultCode) {
        // The result is set before finish so the calling activity receives it.
        setResult(resultCode);
        finish();
    }

    /**
     * Needs findViews to have run first, since it writes into titleText and contentText.
     */
    void loadIntentData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        String content = intent.getStringExtra("Content");
        titleText.setText(title);
        contentText.setText(content);
    }

    void findViews() {
        titleText = findViewById(R.id.tvHelpTextAct_Title);
        contentText = findViewById(R.id.tvHelpTextAct_Content);
        okButton = findViewById(R.id.btnHelpTextAct_Ok);
    }

    void bindListeners() {
        this.okButton.setOnTouchListener(this.touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Reacts on ACTION_DOWN, so the result is returned on press rather than release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppState.soundPlayer.play(0);
                int id = v.getId();
                switch (id) {
                    case R.id.btnHelpTextAct_Ok:
                        finishWithResult(Activity.RESULT_OK);
                        break;
                }

            }
            // Returning false leaves the event unconsumed, so the button's normal touch handling
            // continues.
            return false;
        }
    };

    /**
     * The back key is ignored, so this screen closes only through the OK button or the error
     * dialog.
     */
    @Override
    public void onBackPressed() {

    }

    // override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window wnd = this.getWindow();
            wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.helptext);
            findViews();
            loadIntentData();
            bindListeners();
        }
        catch (Exception e) {
            String msg = String.format("%s(%s)", "도움말 화면 생성중 오류가 발생했습니다.\n", e.getMessage());
            new AlertDialog.Builder(this).setTitle("") //
                    .setMessage(msg) //
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(Activity.RESULT_CANCELED);
                        }
                    }) //
                    .show();
        }
    }
}
