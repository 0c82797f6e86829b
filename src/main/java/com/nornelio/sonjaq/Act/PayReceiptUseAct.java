/*
 * Asks what the cash receipt is for and stores the answer in the shared receiptPrinter as
 * installment "00" or "01", then finishes with RESULT_OK; cancel returns RESULT_CANCELED.
 * PayMainAct starts it with request 101 and, on RESULT_OK, always continues to the input-type
 * screen. The two codes match the values PayMainAct accepts in its CashReceiptUse extra.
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

public class PayReceiptUseAct extends Activity {
    TextView amountText;
	TextView messageText;
	
	Button exemptionButton;
	Button voucherButton;
	Button cancelButton;
	
	/**
	 * Press handling happens on ACTION_DOWN and leaves the event unconsumed. installment is set
	 * before finishing so the value is in place when PayMainAct resumes and moves on.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				switch (v.getId()) {
				case R.id.btnPayReceiptUseAct_Exemption:
					AppState.receiptPrinter.installment = "00";
					finishWithResult(Activity.RESULT_OK);
					break;
				case R.id.btnPayReceiptUseAct_Voucher:
					AppState.receiptPrinter.installment = "01";
					finishWithResult(Activity.RESULT_OK);
					break;
				case R.id.btnPayReceiptUseAct_Cancel:
					finishWithResult(Activity.RESULT_CANCELED);
					break;
				}
			}
			return false;
		}		
	};	


	/**
	 * setResult must come before finish so PayMainAct receives the code; its onActivityResult
	 * treats anything but RESULT_OK as a cancelled payment.
	 */
	void finishWithResult(int result) {
	    setResult(result);
	    finish();
	    ActivityTransitions.disableTransition(this);
	}
	

	void bindViews() {
        amountText = (TextView)findViewById(R.id.tvPayReceiptUseAct_Amt);
		messageText = (TextView)findViewById(R.id.tvPayReceiptUseAct_Msg);
		exemptionButton = (Button)findViewById(R.id.btnPayReceiptUseAct_Exemption);
		voucherButton = (Button)findViewById(R.id.btnPayReceiptUseAct_Voucher);
		cancelButton = (Button)findViewById(R.id.btnPayReceiptUseAct_Cancel);
	}

	void bindListeners() {
		exemptionButton.setOnTouchListener(touchListener);
		voucherButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
	}

	/**
	 * Back is ignored, so only the buttons or the error dialog end this step.
	 */
	@Override
	public void onBackPressed() {

	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
	        setContentView(R.layout.payreceiptuse);

	        bindViews();
	    	bindListeners();
	    	// Type "05" shows 0 instead of the total. AppState.driver has to be set
	    	// beforehand; a null driver or typeCode throws into the catch below, which shows the
	    	// error dialog and cancels.
	    	if(AppState.driver.typeCode.equals("05")) {
	        	amountText.setText("0");
	    	} else {
	        	amountText.setText(AppState.receiptPrinter.totalAmount);
	    	}
			messageText.setText("현금영수증 용도를 선택하세요.");        	
        } catch (Exception e){
			// Setup errors, including the null-driver case, cancel this step and therefore the
			// whole payment, because PayMainAct cancels on any non-OK result.
			String msg = String.format("%s(%s)", "영수증 용도 선택  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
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
