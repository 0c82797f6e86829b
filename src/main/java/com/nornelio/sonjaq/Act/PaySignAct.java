/*
 * Collects a signature for a card payment, which PayMainAct starts with request 105, and saves it
 * as an image at the receiptPrinter's pay image path. onCreate first deletes any file already at
 * that path. OK saves only when the sign view holds at least one vertex, and only a successful
 * save returns RESULT_OK. Cancel, a setup error, or destruction without finishing returns
 * RESULT_CANCELED.
 */
package com.nornelio.sonjaq.Act;

import ALib.APay.KsNet.KsSignView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.dialog.DialogManager;
import app.util.ActivityTransitions;
import app.util.BitmapIcon;
import app.util.FileUtils;

import app.AppState;

public class PaySignAct extends Activity {

	TextView amountText;
	
	Button eraseButton;
	Button cancelButton;
	Button okButton;
	
	KsSignView signView;
	
	/**
	 * Handled on ACTION_DOWN without consuming the event. Pressing OK with an empty signature, or
	 * after a failed save, shows a message with no listener and keeps the screen open so the user
	 * can sign again.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				switch (v.getId()) {
				case R.id.btnPaySignAct_Erase:
					signView.a();
					break;
				case R.id.btnPaySignAct_Ok:
					if(signView.getSignVertexSize() == 0 ) {
						DialogManager.showMessage(PaySignAct.this, "", 
								"사인이 없거나 부정확합니다. 다시 해주시기 바랍니다.", null);
					} else {
			
						// Both the directory and the file path come from the shared
						// receiptPrinter. save must return true for the payment to continue; false
						// shows a retry message and sets no result.
						if(BitmapIcon.save(signView.getSign(), AppState.receiptPrinter.getSignDir(), AppState.receiptPrinter.getPayImagePath())) {
							finishWithResult(Activity.RESULT_OK);
						}else{
							DialogManager.showMessage(PaySignAct.this, "", 
									"사인정보를 저장하는데 실패했습니다. \n(잠시후 다시 시도해주세요)", null);
						}
											
					}
					break;
				case R.id.btnPaySignAct_Cancel:
					finishWithResult(Activity.RESULT_CANCELED);
					break;
				}
			}
			return false;
		}		
	};	

	public PaySignAct() {
		// cancel listener; created but never used
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishWithResult(Activity.RESULT_CANCELED);
			}
		};
	}
	
	/**
	 * setResult comes before finish so PayMainAct receives the code; any code other than RESULT_OK
	 * cancels the payment there.
	 */
	void finishWithResult(int result) {
	    setResult(result);
	    finish();
	    ActivityTransitions.disableTransition(this);
	}
	
	void bindViews() {
		findViewById(R.id.vPaySignAct_Main);
        amountText = (TextView)findViewById(R.id.tvPaySignAct_Amt);
        eraseButton = (Button)findViewById(R.id.btnPaySignAct_Erase);
		cancelButton = (Button)findViewById(R.id.btnPaySignAct_Cancel);
		okButton = (Button)findViewById(R.id.btnPaySignAct_Ok);
		signView = (KsSignView)findViewById(R.id.svPaySigntAct_Sign);
	}

	void bindListeners() {
		eraseButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
		okButton.setOnTouchListener(touchListener);
	}

	/**
	 * Back is ignored, so the screen ends only through OK, cancel, the error dialog or onDestroy.
	 */
	@Override
	public void onBackPressed() {

	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
	        setContentView(R.layout.paysign);

	        bindViews();
	    	bindListeners();
	    	// Type "05" shows 0 instead of the total. AppState.driver has to be set
	    	// beforehand, or the catch below cancels the screen.
	    	if(AppState.driver.typeCode.equals("05")) {
	        	amountText.setText("0");
	    	} else {
	        	amountText.setText(AppState.receiptPrinter.totalAmount);
	    	}
	    	
	    	// delete previous sign
	    	FileUtils.deleteFile(AppState.receiptPrinter.getPayImagePath()); 
        } catch (Exception e){
			String msg = String.format("%s(%s)", "결제 사인  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			new AlertDialog.Builder(this).setTitle("").setMessage(msg)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finishWithResult(Activity.RESULT_CANCELED);
					}
				}).show();
        }

    }

    /**
     * If the system destroys the screen while it is not finishing, it sets RESULT_CANCELED and
     * finishes before the superclass teardown, so the case is handled as a cancel.
     */
    @Override
    protected void onDestroy() {
    	if(!isFinishing()) { 
    		finishWithResult(Activity.RESULT_CANCELED);
    	}
    	super.onDestroy();
    }

}
