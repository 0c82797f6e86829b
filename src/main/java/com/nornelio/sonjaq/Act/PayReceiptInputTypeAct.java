/*
 * Lets the user choose how personal data for a cash receipt will be entered. PayMainAct starts
 * this screen with request 102. The choice is written as "S" or "K" into the shared receiptPrinter
 * before the screen returns RESULT_OK, and cancel returns RESULT_CANCELED. PayMainAct then reads
 * entryMode to start either PayCardReadAct or PayInputAct.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.util.ActivityTransitions;

import app.AppState;

/**
 * Asks how personal information for the cash receipt is entered, and returns the choice through
 * AppState.receiptPrinter.entryMode.
 */
public class PayReceiptInputTypeAct extends Activity {
    TextView amountText;
	TextView messageText;
	
	Button cardReadButton;
	Button keyButton;
	Button cancelButton;
	
	/**
	 * Reacts on ACTION_DOWN and returns false. entryMode is written before finishWithResult so the
	 * new value is already there when PayMainAct handles the result.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				switch (v.getId()) {
				case R.id.btnPayReceiptInputTypeAct_CardRead:
					AppState.receiptPrinter.entryMode = "S";
					finishWithResult(Activity.RESULT_OK);
					break;
				case R.id.btnPayReceiptInputTypeAct_Key:
					AppState.receiptPrinter.entryMode = "K";
					finishWithResult(Activity.RESULT_OK);
					break;
				case R.id.btnPayReceiptInputTypeAct_Cancel:
					finishWithResult(Activity.RESULT_CANCELED);
					break;
				}
			}
			return false;
		}		
	};	

	/**
	 * setResult comes before finish so the caller receives the code; screen transitions are then
	 * turned off.
	 */
	void finishWithResult(int result) {
	    setResult(result);
	    finish();
	    ActivityTransitions.disableTransition(this);
	}
	
	void bindViews() {
        amountText = (TextView)findViewById(R.id.tvPayReceiptInputTypeAct_Amt);
		messageText = (TextView)findViewById(R.id.tvPayReceiptInputTypeAct_Msg);
		cardReadButton = (Button)findViewById(R.id.btnPayReceiptInputTypeAct_CardRead);
		keyButton = (Button)findViewById(R.id.btnPayReceiptInputTypeAct_Key);
		cancelButton = (Button)findViewById(R.id.btnPayReceiptInputTypeAct_Cancel);
	}

	void bindListeners() {
		cardReadButton.setOnTouchListener(touchListener);
		keyButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
	}

	/**
	 * Back is ignored, so the screen ends only through one of its three buttons or the error
	 * dialog.
	 */
	@Override
	public void onBackPressed() {

	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
	        setContentView(R.layout.payreceiptinputtype);

	        bindViews();
	    	bindListeners();
	    	
	    	// AppState.receiptPrinter must already exist, as PayMainAct ensures before starting
	    	// this screen. If it is null, the catch below shows the error and cancels.
	    	amountText.setText(AppState.receiptPrinter.totalAmount);
			messageText.setText("개인정보 입력방법을 선택하세요.");        	
        } catch (Exception e){
			String msg = String.format("%s(%s)", "영수증 입력 방법 선택  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			new AlertDialog.Builder(this).setTitle("").setMessage(msg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finishWithResult(Activity.RESULT_CANCELED);
					}
				}).show();
        }

    }	

}
